/*
 * Bootstraps the trust service from the command line: it checks the arguments, loads keystore and
 * truststore settings into system properties, then logs in, fetches the SCEP enrollment password
 * from a remote console bean, and passes the SCEP address, port and password to a local request
 * built on trust.properties. main must set s_Params and s_ConfigDir before the other methods run,
 * because they read both statics. Each outcome becomes a process exit code.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import com.jaltatia.mgmt.trust.data.UpdateClusterData;
import com.jaltatia.mgmt.trust.tmclient.TMClientLibException;
import com.jaltatia.mgmt.trust.tmclient.remote.TMServiceRequestLocal;
import com.jaltatia.mgmt.trust.tmclient.service.TMServiceException;
import com.jaltatia.mgmt.trust.tmclient.service.TMServiceQueryImpl;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.tmconsole.service.TMConsole;
import com.jaltatia.mgmt.trust.util.ValidateTMDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public final class InitializeTMCli
{

    /**
     * Exit codes are chosen by main. A STATUS_UNKNOWN_FAILURE returned by initialize() takes the
     * invalid-input branch and exits with 3, while an exception escaping main exits with 4.
     */
    private static final int  STATUS_OK              = 0;
    private static final int  STATUS_UNKNOWN_FAILURE = 4;
    private static final int  STATUS_MISSING_PROPS   = 5;
    private static final int  STATUS_AUTH_FAILURE    = 2;
    private static final int  STATUS_CONTACT_FAILURE = 1;
    private static final int  STATUS_INVALID_INPUT   = 3;

    /**
     * Filled once by main from the parsed arguments and read again by initialize() to pick the
     * port and build the SCEP address. It stays null until parsing has run.
     */
    private static Hashtable<String, String> s_Params        = null;
    /**
     * Holds the TMCONFIGLOC value. Both store loaders and initialize() build their queries and the
     * trust.properties path from it, so it must be assigned first.
     */
    private static String                    s_ConfigDir     = null;
    private static final String              KEY_SERVICE     = "container_tls";
    private static final String              TRUST_SERVICE = "TM_INBOUND_TLS";
    /**
     * Standard JSSE system property names, read by the JVM's default SSL setup.
     */
    private static final String              KEY_PASSWORD    = "javax.net.ssl.keyStorePassword";
    private static final String              TRUST_PASSWORD  = "javax.net.ssl.trustStorePassword";
    private static final String              KEY_LOCATION    = "javax.net.ssl.keyStore";
    private static final String              TRUST_LOCATION  = "javax.net.ssl.trustStore";
    private static final String              KEYSTORE_TYPE   = "javax.net.ssl.keyStoreType";
    private static final String              TRUSTSTORE_TYPE = "javax.net.ssl.trustStoreType";
    private static TMServiceQueryImpl s_KeyQuery;
    private static TMServiceQueryImpl s_TrustQuery;
    private static LoginContext loginContext = null;

    private InitializeTMCli()
    {
    }

    public static void main(String[] a_Args)
    {
        try
        {
            Hashtable<String, String> optionsTable = new Hashtable<String, String>();
            optionsTable.put("HTTPPORT", ""); //Either of HTTP/HTTPS should be provided but not both
            optionsTable.put("HTTPSPORT", "");
            optionsTable.put("TMCONFIGLOC", "tm");
            Hashtable<String, String> optionsOptionalTable = new Hashtable<String, String>();
            optionsOptionalTable.put("IP", "127.0.0.1");
            s_Params = BootstrapUtils.parseScriptInputParam(a_Args, optionsTable, optionsOptionalTable);
            // When parsing leaves IP absent, the optional table's value is copied in, so a missing
            // IP becomes 127.0.0.1.
            if (s_Params.get("IP") == null)
            {
            	s_Params.put("IP", optionsOptionalTable.get("IP"));
            }
            System.out.println("****************************");
            System.out.println("You are installing on machine :" + s_Params.get("IP"));
            System.out.println("****************************");

            // System.exit does not return, so each failed check ends the run before any later
            // step.
            if (!BootstrapUtils.validateIP(s_Params.get("IP")))
            {
                System.out.println("TM Initialization failed. Invalid input.Invalid IPAddress");
                System.exit(STATUS_INVALID_INPUT);
            }
            // Exactly one port must be given. No port exits with 3, and both ports exit with 3.
            // Otherwise only the port that is present is checked, for example HTTPSPORT=8443 alone
            // gets only the HTTPS check.
            if(s_Params.get("HTTPPORT") == null && s_Params.get("HTTPSPORT") == null)
            {
            	System.out.println("TM Initialization failed. Invalid input. Missing HTTP/HTTPS port");
                System.exit(STATUS_INVALID_INPUT);
            }
            else if(s_Params.get("HTTPPORT") != null && s_Params.get("HTTPSPORT") != null)
            {
            	System.out.println("TM Initialization failed. Invalid input. Either an HTTPPORT or an HTTPSPORT must be specified not both");
                System.exit(STATUS_INVALID_INPUT);
            }
            else
            {
            	if(s_Params.get("HTTPPORT") != null)
            	{
            		if(!BootstrapUtils.validatePort(s_Params.get("HTTPPORT")))
            		{
            			System.out.println("TM Initialization failed. Invalid input.Invalid HTTP Port");
                        System.exit(STATUS_INVALID_INPUT);
            		}
            	}
            	if(s_Params.get("HTTPSPORT") != null)
            	{
            		if(!BootstrapUtils.validatePort(s_Params.get("HTTPSPORT")))
            		{
            			System.out.println("TM Initialization failed. Invalid input.Invalid HTTPS Port");
                        System.exit(STATUS_INVALID_INPUT);
            		}
            	}
            }

            s_ConfigDir = s_Params.get("TMCONFIGLOC");
            // This property is set before either TMServiceQueryImpl is built.
            System.setProperty("jaltatia.tm.home.dir",s_ConfigDir);
            //call this method after setting the jaltatia.tm.home.dir property.
            initialseTMServiceQueryKS(KEY_SERVICE);
            // Runs after the keystore step, so both sets of SSL properties are in place before
            // initialize() makes any remote call.
            initialseTMServiceQueryTS(TRUST_SERVICE);
            int isInitTMSuccess = initialize();
           
            // The break after each System.exit is never reached at runtime. Only the five listed
            // codes are handled.
            switch (isInitTMSuccess)
            {
                     
                case STATUS_OK:
			System.out.println("****************************");
                    System.out.println("TM Initialization success.");
		    System.out.println("****************************");
                    System.exit(STATUS_OK);
                    break;
                case STATUS_CONTACT_FAILURE:
					System.out.println("****************************");
                    System.out.println("TM Initialization failed. Unable to contact TM Service.");
                    System.out.println("****************************");
                    System.exit(STATUS_CONTACT_FAILURE);
                    break;
                case STATUS_AUTH_FAILURE:
					System.out.println("****************************");
                    System.out.println("TM Initialization failed. Authentication Failed.");
                    System.out.println("****************************");
                    System.exit(STATUS_AUTH_FAILURE);
                    break;
                case STATUS_UNKNOWN_FAILURE:
                case STATUS_INVALID_INPUT:
					System.out.println("****************************");
                    System.out.println("TM Initialization failed. Invalid Input.");
					System.out.println("****************************");
                    System.exit(STATUS_INVALID_INPUT);
                    break;
                case STATUS_MISSING_PROPS:
                    System.out.println("****************************");
                    System.out.println("Invalid path to trust.properties file.");
                    System.out.println("****************************");
                    System.exit(STATUS_MISSING_PROPS);
                    break;
            }
        }
        catch (TMInvalidInputException in)
        {
            in.printStackTrace();
            System.out.println("****************************");
            System.out.println("TM Initialization failed. Invalid Input.");
		    System.out.println("****************************");
            System.exit(STATUS_INVALID_INPUT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("****************************");
            System.out.println("TM Initialization failed. Unknown Failure.");
		    System.out.println("****************************");
            System.exit(STATUS_UNKNOWN_FAILURE);
        }
    }
    
    //Passes the key store password, key store location and the
    //type of the keystore to System properties.
    private static void initialseTMServiceQueryKS(String a_Service)
    {
    	String keyStorePassValue = null;
    	String keyStoreUrlValue = null;
    	String keystoreType = null;
    	
		// If the constructor or a getter throws, values read before the failure are kept and the
		// rest stay null. For example, if getKeyStorePath throws, the password is already set but
		// the location and type are not, and only the password property is applied.
		try {
			System.out.println("Setting up TM service with config "+s_ConfigDir+" and service name "+a_Service);
			s_KeyQuery = new TMServiceQueryImpl(a_Service,s_ConfigDir);
			keyStorePassValue = s_KeyQuery.getKeyStorePassword();
			keyStoreUrlValue = s_KeyQuery.getKeyStorePath();
			keystoreType = s_KeyQuery.getKeyStoreType();
		} catch (TMServiceException tmse) {
			// Cannot do anything from here. Let's keep going. 
			System.out.println("TM Service Query instance could not be returned so not setting system properties for keystore. "+tmse.getMessage());
		} 
		// Null values are skipped by propertiesSetter, so a failed lookup leaves any property
		// already present untouched.
		propertiesSetter(KEY_LOCATION, keyStoreUrlValue);
    	propertiesSetter(KEY_PASSWORD, keyStorePassValue);
    	propertiesSetter(KEYSTORE_TYPE, keystoreType);
    	
	}
    
    //Passes the trust store password, trust store location and the
    //type of the truststore to System properties.
    private static void initialseTMServiceQueryTS(String a_Service)
    {
    	String trustStorePassValue = null;
    	String trustStoreUrlValue = null;
    	String truststoreType = null;
    	
		// Follows the same partial-failure rule as the keystore loader: values read before a
		// TMServiceException are still applied.
		try {
			System.out.println("Setting up TM service with config "+s_ConfigDir+" and service name "+a_Service);
			s_TrustQuery = new TMServiceQueryImpl(a_Service,s_ConfigDir);
			trustStorePassValue = s_TrustQuery.getTrustStorePassword();
			trustStoreUrlValue = s_TrustQuery.getTrustStorePath();
			truststoreType = s_TrustQuery.getTrustStoreType();
		} catch (TMServiceException tmse) {
			// Cannot do anything from here. Let's keep going. 
			System.out.println("TM Service Query instance could not be returned so not setting system properties so not setting system properties for truststore. "+tmse.getMessage());
		} 
		propertiesSetter(TRUST_LOCATION, trustStoreUrlValue);
    	propertiesSetter(TRUST_PASSWORD, trustStorePassValue);
    	propertiesSetter(TRUSTSTORE_TYPE, truststoreType);
    	
	}
       
    /**
     * Skipping null is required because System.setProperty throws NullPointerException on a null
     * value. It also means an existing property is never cleared here.
     */
    private static void propertiesSetter(String a_Key, String a_Value)
    {
    	if( a_Value != null)
    	{
    		System.setProperty(a_Key, a_Value);
    	}
    }
    
    private static String getMgmtHome()
    {
    	//the value is expected to have an ending slash "/"
		return System.getenv("MGMT_HOME");
    }
    
    
	public static void setLoginContext(String userName, String password) throws Exception {
		// The path is plain concatenation, so MGMT_HOME set to /opt/mgmt/ gives
		// /opt/mgmt/trs/utility/conf/auth.conf. Without the trailing slash the segments run
		// together.
		String authzFileUrl = getMgmtHome() + "trs/utility/conf/auth.conf";
		// LoginContext reads the JAAS configuration when it is constructed, so this property has
		// to be set first.
		System.setProperty("java.security.auth.login.config", authzFileUrl);
		try {

			// The user name is passed twice to the callback handler, once as the user and once as
			// the third argument, alongside the password.
			loginContext = new LoginContext("jaltatia-iam-ejb-domain", new AssertedIdCallbackHandler(userName, password,
					userName));
			loginContext.login();
			System.out.println("Authenticated successfully using login context.");
		} catch (Throwable t) {
			System.out.println("Failed to authenticate using login context.");
			t.printStackTrace();
			throw new LoginException("Failed to authenticate using login context: " + t);
		}

	}
	    
    /**
     * Returns one of the status codes and never throws. Catch order matters: the specific
     * exceptions are mapped before the final catch-all turns the rest into STATUS_UNKNOWN_FAILURE.
     */
    private static int initialize()
    {

        boolean isTMClientUpdated = true;
        try
        {
			// Logs in as "system" with an empty password. Login failure is reported as status 2
			// before any remote lookup is attempted.
			setLoginContext("system", "");

        	// This is a JBoss EJB client name. The url.pkgs property lets InitialContext resolve
        	// the "ejb:" scheme, and "?stateful" asks for a stateful session bean.
        	String ejb ="ejb:tm-console/tm-console-ejb/TMConsoleImpl!com.jaltatia.mgmt.trust.tmconsole.service.TMConsole?stateful";
        	Hashtable<String, String> p = new Hashtable<String, String>();
        	p.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
        	InitialContext  initialContext = new InitialContext( p);
        	TMConsole tmConsole = (TMConsole)initialContext.lookup(ejb);

        
        	
			// The password is checked and set before it is read, so the value fetched next is the
			// one the console has just validated.
			tmConsole.checkAndSetValidEnrollmentPassword();
			System.out.println("Check and set valid enrollment pwd invoked...");
           
            String password = tmConsole.getScepEnrollomentInternalPassword();
            System.out.println("tmConfigurationLocation in TMCli  is  "  +   s_ConfigDir);

            // The path is built from the config directory, so TMCONFIGLOC=tm gives
            // tm/trust.properties on Unix. A FileNotFoundException here leads to status 5.
            TMServiceRequestLocal local = new TMServiceRequestLocal(s_ConfigDir+File.separator+"trust.properties");
         
            UpdateClusterData updateParams = new UpdateClusterData();
            updateParams.setScepPassword(password);
            if(s_Params.get("HTTPPORT") != null)
            {
            	updateParams.setScepURL(TMConsoleConstants.HTTP_PREPEND + ValidateTMDetails.getIPAddressForURLCreation(s_Params.get("IP")));
            	updateParams.setScepPort(s_Params.get("HTTPPORT"));
            }
            else
            {
            	updateParams.setScepURL(ValidateTMDetails.getIPAddressForURLCreation(s_Params.get("IP")));
            	updateParams.setScepPort(s_Params.get("HTTPSPORT"));
            }
           
            // A false result from update is status 1. Building the message calls
            // InetAddress.getLocalHost, whose UnknownHostException is mapped to status 3.
            if (!local.update(updateParams))
            {
                System.out.println("Failed to initialize TM on:" + InetAddress.getLocalHost().getHostAddress());
                isTMClientUpdated = false;
            }
            if (!isTMClientUpdated)
            {
                return STATUS_CONTACT_FAILURE;
            }
            else
            {
                return STATUS_OK;
            }
        }
        catch(FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
            return STATUS_MISSING_PROPS;
        }
        catch (LoginException l)
        {
            // No stack trace is printed here, because setLoginContext has already printed one.
            return STATUS_AUTH_FAILURE;
        }
        catch (NamingException n)
        {
            n.printStackTrace();
            return STATUS_CONTACT_FAILURE;
        }
        catch (TMClientLibException c)
        {
            c.printStackTrace();
            return STATUS_CONTACT_FAILURE;
        }
        catch (UnknownHostException h)
        {
            h.printStackTrace();
            return STATUS_INVALID_INPUT;
        }
        catch (TMInvalidInputException in)
        {
            in.printStackTrace();
            return STATUS_INVALID_INPUT;
        }
        catch (TMConsoleException tme)
        {
            // Status 4 from this branch is shown by main as invalid input and exits with 3.
            tme.printStackTrace();
            return STATUS_UNKNOWN_FAILURE;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return STATUS_UNKNOWN_FAILURE;
        }
        
    }   

}
