/*
 * Static helpers for the CA command-line bootstrap. They count the service descriptors in the
 * bundled CRDJEE.xml resource, turn a dash-keyword argument array into a key/value table, and
 * check IP address and port strings. The methods do not call one another and share no state apart
 * from the logger.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDPartialDocument;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDServiceDescriptor;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDServiceList;
import com.jaltatia.mgmt.trust.logging.LogEventCode;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.util.TMException;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Bootstrap helper methods.
 */
public final class BootstrapUtils
{
    /**
     * Inclusive bounds used by validatePort, so port 0 is rejected and 65535 is accepted.
     */
    private static final int TCP_UDP_MIN_PORT   = 1;
    private static final int TCP_UDP_MAX_PORT   = 65535;
    private static Logger    s_Logger           = LogEventCode.getLogger();
    
    /**
     * private constructor for BootstrapUtils
     */
    private BootstrapUtils()
    {

    }

    /**
     * This method gets the number services , To which the identity certificate
     * needs to be deployed.
     * 
     * @return The number of JEE Services.
     * @throws TMException
     *             - TMException
     * 
     */
    public static int getNumberOfJEEServices() throws TMException
    {
        CRDPartialDocument crdPartialDoc;

        List<CRDServiceDescriptor> serviceDescriptorList;
        // Stays 0 when the parsed document has no service list.
        int numOfServices = 0;
        try
        {
            // Loaded through InitializeCACli's class loader, so CRDJEE.xml must sit at the root of
            // that loader's classpath.
            final InputStream crdInputStream = InitializeCACli.class.getClassLoader().getResourceAsStream("CRDJEE.xml");

            // verify that the CRD resource exists
            if (crdInputStream == null)
            {
                // Caught by the outer handler and rethrown as TMException, like every other
                // failure in this method.
                throw new TMConsoleException("Failed to locate resource CRDXMLSchema/CRDJEE.xml");
            }

            // parse the CRD resource
            try (crdInputStream)
            {
                // The enclosing try-with-resources closes the stream once parsing finishes,
                // whether parse returns or throws.
                crdPartialDoc = CRDPartialDocument.Factory.parse(crdInputStream);
            }
            final CRDServiceList serviceList = crdPartialDoc.getCRDPartial();

            serviceDescriptorList = null;
            if (serviceList != null)
            {
                serviceDescriptorList = Arrays.asList(serviceList.getServiceArray());
            }

            if (serviceDescriptorList != null)
            {
                // Example: a service list holding three service elements gives a size of 3, which
                // is returned.
                numOfServices = serviceDescriptorList.size();
            }
            return numOfServices;

        }
        catch (final Exception e)
        {
            // Missing resources, parse errors and runtime failures all reach the caller as
            // TMException, with the cause attached.
            throw new TMException("Error Processing CRD", e);
        }

    }

    /**
     * 
     * Generate an options hashtable from the input parameters.
     * 
     * Parameter names and values are case sensitive.
     * 
     * @param a_Args
     * @throws TMInvalidInputException
     * 
     */
    public static Hashtable<String, String> parseScriptInputParam(final String[] a_Args,
                                                                  final Hashtable<String, String> a_Options,
                                                                  final Hashtable<String, String> a_OptionalOptions)
            throws TMInvalidInputException
    {
        // Set only by a trailing -help, which ends the loop.
        boolean done = false;
        // Maps each keyword without its leading dash to its value; this table is returned.
        final Hashtable<String, String> paramHashtable = new Hashtable<String, String>();
        // An empty argument array is rejected, and a null array throws NullPointerException here.
        if (a_Args.length == 0)
        {
        	
        	throw new TMInvalidInputException("Invalid script input parameters.");
        }
        
        // Arguments are consumed as keyword/value pairs, so i advances by 2 at the bottom of each
        // pass.
        for (int i = 0 ; (i < a_Args.length) && !done; )
        {
                // parse keyword
                if (a_Args[i].isEmpty() || a_Args[i].charAt(0) != '-')
                {
                	
                	throw new TMInvalidInputException("Invalid script input parameters.");
                }

                // Only membership in the required or optional table is checked, and lookup is case
                // sensitive; required keywords missing from the arguments are not detected here.
                if (!(a_Options.containsKey(a_Args[i].substring(1)))
                        && !(a_OptionalOptions.containsKey(a_Args[i].substring(1))))
                {
                    s_Logger.info(a_Args[i].substring(1));
                    throw new TMInvalidInputException("Invalid script input parameters.");
                }

                // parse options
                if (a_Args.length > (i + 1))
                {
                    // A value may not be empty or itself start with '-', so dash-prefixed values
                    // such as negative numbers are rejected.
                    if (!a_Args[i + 1].isEmpty() && a_Args[i + 1].charAt(0) != '-')
                    {
                        // A repeated keyword is rejected instead of overwriting the earlier value.
                        if (!paramHashtable.containsKey(a_Args[i].substring(1)))
                        {
                            paramHashtable.put(a_Args[i].substring(1), a_Args[i + 1]);
                        }
                        else
                        {
                            throw new TMInvalidInputException("Invalid script input parameters.");
                        }
                    }
                    else
                    {
                        throw new TMInvalidInputException("Invalid script input parameters.");
                    }
                }
                // no value for the last input arg
                else
                {
                    // Only a trailing -help, in any case, may omit its value; it is stored under
                    // its original-case key with an empty value. Example: {-a, x, -HELP} gives
                    // {a=x, HELP=}, provided a and HELP are both known keys.
                    if (a_Args[i].equalsIgnoreCase("-help"))
                    {
                        paramHashtable.put(a_Args[i].substring(1), "");
                        done = true;
                    }
                    else
                    {
                        throw new TMInvalidInputException("Invalid script input parameters.");
                    }
                }
                i = i + 2;
         }

        return paramHashtable;
    }

    /**
     * Validate IP address
     * 
     * @param a_Address
     * @return
     */
    public static boolean validateIP(final String a_Address)
    {        
        // Delegates to the TMConsoleHelper singleton.
        return (TMConsoleHelper.getInstance().validateIP(a_Address));
    }

    /**
     * Validate if the input port is within the range and not a negative number
     * 
     * @param a_Port
     * @return
     */
    public static boolean validatePort(final String a_Port)
    {
        try
        {
            // parseInt accepts a sign, so "-5" parses and then fails the range check, while "abc"
            // or null throws NumberFormatException and returns false. Example: "65535" passes, but
            // "0" and "65536" fail.
            final int rPort = Integer.parseInt(a_Port);
            if ((rPort >= TCP_UDP_MIN_PORT) && (rPort <= TCP_UDP_MAX_PORT))
            {
                return true;
            }

            s_Logger.info("Invalid port number " + rPort);
            s_Logger.info("Port should be in range " + TCP_UDP_MIN_PORT + " to " + TCP_UDP_MAX_PORT);
            return false;

        }
        catch (final NumberFormatException e)
        {
            return false;
        }
    }

    
}
