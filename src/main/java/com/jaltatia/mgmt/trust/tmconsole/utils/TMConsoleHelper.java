package com.jaltatia.mgmt.trust.tmconsole.utils;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.mgmt.trust.data.TSignerStore;
import com.jaltatia.mgmt.trust.logging.LogEventCode;
import com.jaltatia.mgmt.trust.tmclient.IDCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCertImpl;
import com.jaltatia.mgmt.trust.tmclient.TMClientLibException;
import com.jaltatia.mgmt.trust.tmclient.remote.TMServiceRequestRemote;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleRuntimeException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.util.ValidateTMDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;

public class TMConsoleHelper 
{
	
	private static TMConsoleHelper m_Consolehelper = null;
	private static Logger logger = LogEventCode.getLogger();

	
	/**
	 * Method to create an instance of TMConsoleHelper utility class
	 * 
	 * @return TMConsoleHelper object: instance of TMConsoleHelper utility class
	 */
	public static synchronized TMConsoleHelper getInstance()
	{
		// Synchronization on the class ensures only one instance is created even with concurrent
		// first calls.
		if (m_Consolehelper == null)
		{
			m_Consolehelper = new TMConsoleHelper();
		}
 
		return m_Consolehelper;
	}
	
	
	/**
	 * Method to validate URL
	 * 
	 * @param sdp TMSdp : sdp details 
	 * @throws TMConsoleException series
	 */
	public void validateInputs(TMSdp sdp) throws TMConsoleException
    {
        // An empty string is rejected, but a whitespace-only URL passes.
        if(sdp.getSDP_URL() != null && sdp.getSDP_URL().length() > 0)
        {
            return;
        }
        else
            throw new TMInvalidInputException("SDP URL should be provided");
    }
	
	/**
	 * Method to get list of stores tSignerStoreList
	 *  
	 * @param tmsvcRemoteRequestor TMServiceRequestRemote : Instance of TMServiceRequestRemote class
	 * @return ArrayList<TSignerStore> : arraylist containing signerstore list 
	 * @throws TMConsoleException series
	 */
    public ArrayList<TSignerStore> getSignerStoreList(TMServiceRequestRemote tmsvcRemoteRequestor) throws TMConsoleException 
	{
		ArrayList<TSignerStore> signerStoreList = null;
		try
		{
			if(tmsvcRemoteRequestor == null)
				throw new TMConsoleException("Please get an Instance of TMClient by providing SDP details");
			signerStoreList = tmsvcRemoteRequestor.getTSignerStoreList();
			
			// A null list is a checked TMConsoleException, while client-library failures below
			// become an unchecked TMConsoleRuntimeException.
			if(signerStoreList == null)
				throw new TMConsoleException("TM Stores are empty.Please update...");
			return signerStoreList;
		}
		catch(TMClientLibException ex)
		{
		    logger.error(ex.getMessage());
			throw new TMConsoleRuntimeException(ex);
		}
	}
	
    public HashMap<String, String> getScepEnrollomentInternalPassword() throws TMConsoleException
    {
	    HashMap<String, String> scepPassword = new HashMap<String, String>();
	    try
	    {
            EjbcaCliClient client = EjbcaCliClient.createInstance();
            if(client == null)
                throw new TMConsoleRuntimeException("Internal Error");
            
            // The result holds one entry per fixed user name, keyed by that name.
            List<String> userNames = TMConsoleHelper.getInstance().getUserNames();
            for(int i = 0; i < userNames.size(); i++)
            {
                scepPassword.put(userNames.get(i), client.getSCEPInternalEnrollmentPassword(userNames.get(i)));
            }
            return scepPassword;
	    }
	    catch(Exception ex)
	    {
	        logger.error(ex.getMessage());
	        throw new TMConsoleRuntimeException(ex);
	    }
    }
	
	public List<String> getUserNames() throws TMConsoleException 
	{
	    // A new list is built on each call, so callers may modify it without affecting later
	    // calls.
	    List<String> userNames = new ArrayList<String>();
        userNames.add("INBOUND_OUTBOUND_TLS");
        userNames.add("INBOUND_TLS");
        userNames.add("OUTBOUND_TLS");
        
	    return userNames;
	}
	
	public boolean doesCertExistStores(List<SignerCert> signerCertArrayList, SignerCert signerCert) throws TMConsoleException
	{
	    boolean certExists = false;
	    String fingerPrint = null;
		for (int i = 0; i < signerCertArrayList.size(); i++)
		{
			fingerPrint = signerCertArrayList.get(i).getCAFingerPrint();
			// Certificates are treated as duplicates by CA fingerprint alone, and the first match
			// ends the search.
			if (fingerPrint.equals(signerCert.getCAFingerPrint()))
			{
				certExists = true;
				logger.error("Certificate store already contains certificate with fingerprint: " + fingerPrint);
				break;
			}
		}
		
		return certExists;
	}
	
	
    public ArrayList<SignerCert> getSignerCertList(TMServiceRequestRemote m_tmsvcRemoteRequestor,TSignerStore signerStore) throws TMConsoleException 
	{
	    // Never returns null. The list is empty when the remote store returns null or no
	    // certificates.
	    ArrayList<SignerCert> signerCertList = new ArrayList<SignerCert>();
		try
		{
		    ArrayList<SignerCert> signerCerts = m_tmsvcRemoteRequestor.getSignerCertList(signerStore);
			if(signerCerts != null && signerCerts.size() > 0)
			{
				for(int j = 0; j < signerCerts.size(); j++)
		        {
				    logger.info("\t\tSigner:\t" + (j + 1));
				    logger.info(signerCerts.get(j).getX509CertData().toString());
				    signerCertList.add(signerCerts.get(j));
		        }
			}
			else
			    logger.info("*****STORE IS EMPTY********");
			return signerCertList;
		}
		catch(TMClientLibException ex)
		{
            logger.error(ex.getMessage());
			throw new TMConsoleRuntimeException(ex);
		}
		
	}
	
    public ArrayList<IDCert> getIdentityCertList(TMServiceRequestRemote m_tmsvcRemoteRequestor) throws TMConsoleException 
	{
	    ArrayList<IDCert> idCerts = null;
		try
		{
		    idCerts = m_tmsvcRemoteRequestor.getIDCertList();
			
			// An empty but non-null list is returned as is; only null is treated as an error.
			if(idCerts == null)
				throw new TMConsoleException("TM Stores are empty.Please update...");
			return idCerts;
		}
		catch(TMClientLibException ex)
		{
            logger.error(ex.getMessage());
			throw new TMConsoleRuntimeException(ex);
		}
	}
	
	/**
	 * Method to add signer
	 * 
	 * @param em EntityManager : Entity Manager
	 * @param m_tmsvcRemoteRequestor TMServiceRequestRemote : tmservice to do tm service operations
	 * @param m_signerStoreList ArrayList<TSignerStore> : signer store list
	 * @param certToAdd SignerCertImpl : signercert to add
	 * @param storeName String : store name
	 * @return boolean : true signer added, false signer not added
	 * @throws TMConsoleException series
	 */
	public boolean addSigner(EntityManager em, TMServiceRequestRemote m_tmsvcRemoteRequestor, ArrayList<TSignerStore> m_signerStoreList, SignerCertImpl certToAdd, 
            String storeName) throws TMConsoleException
    {
	    boolean response = false;
		try
		{
			for(TSignerStore signerStore : m_signerStoreList)
			{
			    // Store names match case-insensitively against the trimmed argument. Every
			    // matching store is processed, and the result is true if at least one got the
			    // certificate.
			    if (signerStore.getRefName().equalsIgnoreCase(storeName.trim()))
			    {
			        ArrayList<SignerCert> signerCerts = m_tmsvcRemoteRequestor.getSignerCertList(signerStore);
					logger.info("Adding signer certificate to store " + signerStore.getRefName());
					// The certificate is added only when the remote store lacks it; a database row is
					// written only when the database lacks it too.
					if (!TMConsoleHelper.getInstance().doesCertExistStores(signerCerts, certToAdd))
					{
					    boolean signerStoreExists = TMDBHelper.getInstance().doesSignerandStoreExistDB(em, certToAdd.getCAFingerPrint(), storeName.trim());
                        if (!signerStoreExists)
    					{
                            TMDBHelper.getInstance().addSignerDB(em,certToAdd,storeName.trim(),signerStore.getTSignerStorePurpose().getPurposeID(),signerStore.getTSignerStorePurpose().getPurposeDescription());
						}
						m_tmsvcRemoteRequestor.addSignerCert(signerStore, certToAdd);
						response = true;
					}
			    }
			}
			return response;
		}
		catch(TMClientLibException ex)
		{
			throw new TMConsoleRuntimeException(ex);
		}
    }
	
	
	/**
	 * Method to get IP Address and Port from TMSdp URL
	 * 
	 * @param sdp TMSdp: sdp details
	 * @return HashMap: hashmap containing IP Address and Port
	 * @throws TMConsoleException series
	 */
	public HashMap<String, String> getIPAddressPort(TMSdp sdp) throws TMConsoleException 
	{
		HashMap<String, String> response = new HashMap<String, String>();
		try
		{
			String url = sdp.getSDP_URL();		
			if(url != null && url.length() > 0)
			{
				int colonIndex = url.lastIndexOf(':');
				// With no colon, or only a leading one, the map is returned empty. The port is not
				// checked here, so a trailing colon yields an empty PORT.
				if(colonIndex > 0)
				{
					response.put("PORT",url.substring(colonIndex + 1));
			    	response.put("IPADDRESS", url.substring(0, colonIndex));
				}
			}
		}
		catch(Exception ex)
		{
			throw new TMConsoleRuntimeException(ex);
		}
		
		return response;
	}
	
	
	/**
	 * Method to validate IP Address
	 * 
	 * @param ipAddress
	 * @return boolean: true if IP Address valid, false if IP Address not
	 *         valid
	 */
	public boolean validateIP(final String ipAddress)
    {
        return ValidateTMDetails.validateIPPattern(ipAddress);
    }

    /**
     * Method to validate port
     * 
     * @param port
     *            String: port to validate
     * @return boolean: true if port valid, false if port not valid
     */
	public boolean validatePort(final String port)
    {
        try
        {
            // A null or non-numeric value throws NumberFormatException and is reported as invalid.
            // A leading "+" is accepted.
            int rPort = Integer.parseInt(port);
            // The accepted range is 1 to 65535, so 0 is rejected.
            if (rPort < 1 || rPort > 65535)
            {
                logger.info("Invalid port number " + rPort);
                logger.info("Port should be in range 1 to 65535");
                return false;
            }
        } 
        catch (NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Get EJBCA IP and port from trust.properties
     * @param None
     * @return HashMap: Map containing EJBCA IP and port
     * @throws TMConsoleException
     */
	public HashMap<String,String> getEJBCAIPAndPortInfo()  throws TMConsoleRuntimeException, TMConsoleException {
		
	    HashMap<String,String> ejbcaInfo = new HashMap<String,String>(); 
        // Get location of trust.properties 
        String tmHomeDir = System.getProperty("jaltatia.tm.home.dir");
        if (tmHomeDir == null) {
        	throw new TMConsoleException("TM home directory system property is not set: jaltatia.tm.home.dir");
        }
        // Read trust.properties 
        Properties properties = new Properties();
        InputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(tmHomeDir + File.separator +
            		"trust.properties");
            properties.load(inputStream);
                        // Get EJBCA IP and Port properties
            String ejbcaIP = getEjbcaIP(properties.getProperty("ejbcaIP"));
            String ejbcaHttpPort = properties.getProperty("ejbcaHttpPort");
            String ejbcaHttpsPort = properties.getProperty("ejbcaHttpsPort");
            String ejbcaPort = null;
            if(ejbcaHttpsPort == null){
            	ejbcaPort = ejbcaHttpPort;

            } else {
            	ejbcaPort = ejbcaHttpsPort;
            }
            if ((ejbcaIP != null) && (ejbcaPort != null)) {
            	if(ejbcaHttpsPort == null){
                	ejbcaIP = "http://" + ValidateTMDetails.getIPAddressForURLCreation(ejbcaIP); 
                	ejbcaInfo.put("ejbcaHttpPort", ejbcaPort);
        		}  else {
        			ejbcaInfo.put("ejbcaHttpsPort", ejbcaPort);
        		}
            	ejbcaInfo.put("ejbcaIP", ejbcaIP);
            } else {
                    throw new TMConsoleRuntimeException( "Error: "
                            + "Properties for EJBCA IP and EJBCA Port read from "
                            + "trust.properties are null");
            }

        } catch (FileNotFoundException e) {
        	throw new TMConsoleRuntimeException(e);
        } catch (IOException e) {
        	throw new TMConsoleRuntimeException(e);
        } finally {
                // A failure to close is ignored so that it does not replace the result or the
                // original exception.
                if (inputStream != null) {
                        try {
                                inputStream.close();
                        } catch (IOException e) {
                                // unable to close file
                        }
                }
        }

        return ejbcaInfo;
	}
	
	/*
	 * Resolves the %HOSTNAME% placeholder to the host name of the last
	 * non-link-local address on eth0; other values are returned unchanged.
	 * Returns null if eth0 is missing or cannot be read.
	 */
	
	public String getEjbcaIP(String propertyVal)  {
        
        // equalsIgnoreCase accepts null, so a missing property falls through and is returned as
        // null.
        if("%HOSTNAME%".equalsIgnoreCase(propertyVal))
        {
            try
            {
                NetworkInterface ni = NetworkInterface.getByName("eth0");
                if(ni != null)                  
                {
                    Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                    while(inetAddresses.hasMoreElements())
                    {
                        InetAddress ia = inetAddresses.nextElement();
                        if(!ia.isLinkLocalAddress())
                        {
                            logger.fine("Hotname : "+ia.getHostName());
                            propertyVal=ia.getHostName();
                        }           
                    }       
                }
                else
                    return null;
            }
            catch(SocketException ex)
            {
                logger.error("error while getting eth0 ip address",ex);
                propertyVal = null;
            }
        }
        return propertyVal;
	}

}
