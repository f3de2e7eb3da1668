/*
 * Command-line entry point that looks up the remote console EJB through JNDI and asks it to
 * install the CA with a null SCEP password. On success it prints the returned messages. The
 * outcome is then mapped to a process exit status.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.tmconsole.service.TMConsole;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 
 * InitializeCACli
 *         
 */
public class InitializeCACli {
    
    private static Hashtable<String, String> input   = null; 
     
    /**
     * main method
     */
    public static void main(String[] args) {

        int isInitCASuccess=1;
        try{
            isInitCASuccess = initialize();
            // Results 0, 1 and 2 become exit statuses of the same value.
            if (isInitCASuccess == 0) {
                System.out.println("CA Initialization success.");
                System.exit(0);
            } else if (isInitCASuccess == 1) {
                System.out.println("CA Initialization failed. Unable to contact CA.");
                System.exit(1);
            } else if(isInitCASuccess == 2) {
                System.out.println("CA Initialization failed. Invalid input.");
                System.exit(2);
            }else if(isInitCASuccess == 3){
                System.out.println("CA Initialization failed. Unknown Failure.Please check the Logs.");
                // Result 3 exits with status 4, the same status used when an exception escapes
                // initialize.
                System.exit(4);
            }
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("CA Initialization failed. Unknown Failure.Please check the Logs.");
            System.exit(4);
        }
    }


    /**
     * @return 0 on success, 1 if the CA cannot be contacted or fails, 2 on invalid input, 3 on other failures
     */
    private static int initialize() {

        try{
            // Name of a stateful session bean in the JBoss EJB client naming scheme; the module
            // path and view interface must match the deployed bean.
            final String ejbLookup = "ejb:tm-console/tm-console-ejb/TMConsoleImpl!com.jaltatia.mgmt.trust.tmconsole.service.TMConsole?stateful";

            final Hashtable<String, String> properties = new Hashtable<String, String>();
            // Lets InitialContext resolve ejb: names through the JBoss EJB client naming package.
            properties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
            
            final InitialContext initialContext = new InitialContext(properties);
            final TMConsole tmConsole = (TMConsole)initialContext.lookup(ejbLookup);
            final TMResponse responseObj = tmConsole.installEjbca(null);
            
            if(!responseObj.isM_operationsucess()){
                return 1;
            } else{

                System.out.println("****************************");
                System.out.println(responseObj.getM_message());
                // This cast is unchecked. A return object that is not an ArrayList, or is null,
                // throws outside these catch clauses, and main reports it as status 4.
                final ArrayList<String> displayMsgs = (ArrayList<String>) responseObj.getM_returnObject();
                
                if(displayMsgs.size()>0){
                    for(int i=0;i<displayMsgs.size();i++){
                        System.out.println(displayMsgs.get(i).toString());
                    }
                }
                
                System.out.println("****************************");
                return 0;
            }
        }catch(NamingException ne){
            ne.printStackTrace();
            return 1;
        }catch(TMInvalidInputException tie){
            tie.printStackTrace();
            return 2;
        }catch(TMConsoleException tce){
            tce.printStackTrace();
            return 3;
        }
    }
    
}
