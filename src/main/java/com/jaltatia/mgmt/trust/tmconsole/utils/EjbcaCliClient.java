package com.jaltatia.mgmt.trust.tmconsole.utils;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.commons.lang.ArgAssert;
import com.jaltatia.mgmt.trust.data.CRDTMClientHandler;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDCADescriptor;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDCertProfileDescriptor;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDDocument;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDServiceCertProfile;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDTMClient;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.ExtendedKeyUsage;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.KeyUsageType;
import com.jaltatia.mgmt.trust.logging.LogEventCode;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.util.CertTools;
import com.jaltatia.mgmt.trust.util.StringTools;
import com.jaltatia.mgmt.trust.util.TMUtils;
import com.jaltatia.sipas.console.api.TMClientException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.ssl.PEMItem;
import org.apache.commons.ssl.PEMUtil;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.cesecore.certificates.ca.CADoesntExistsException;
import org.cesecore.certificates.ca.CAInfo;
import org.cesecore.certificates.ca.CaSessionRemote;
import org.cesecore.certificates.ca.X509CAInfo;
import org.cesecore.certificates.ca.catoken.CAToken;
import org.cesecore.certificates.certificateprofile.CertificateProfile;
import org.cesecore.certificates.certificateprofile.CertificateProfileSessionRemote;
import org.cesecore.certificates.endentity.EndEntityInformation;
import org.cesecore.certificates.endentity.EndEntityType;
import org.cesecore.certificates.endentity.EndEntityTypes;
import org.cesecore.certificates.endentity.ExtendedInformation;
import org.cesecore.keys.token.CryptoToken;
import org.cesecore.keys.token.CryptoTokenAuthenticationFailedException;
import org.cesecore.keys.token.CryptoTokenFactory;
import org.cesecore.keys.token.CryptoTokenManagementSessionRemote;
import org.cesecore.keys.token.CryptoTokenNameInUseException;
import org.cesecore.keys.token.CryptoTokenOfflineException;
import org.cesecore.keys.token.CryptoTokenSessionRemote;
import org.cesecore.keys.token.SoftCryptoToken;
import org.cesecore.keys.token.p11.exception.NoSuchSlotException;
import org.cesecore.util.EjbRemoteHelper;
import org.ejbca.config.ScepConfiguration;
import org.ejbca.core.ejb.ServiceLocatorException;
import org.ejbca.core.ejb.authorization.ComplexAccessControlSessionRemote;
import org.ejbca.core.ejb.ca.caadmin.CAAdminSessionRemote;
import org.ejbca.core.ejb.ca.sign.SignSessionRemote;
import org.ejbca.core.ejb.config.GlobalConfigurationSessionRemote;
import org.ejbca.core.ejb.crl.PublishingCrlSessionRemote;
import org.ejbca.core.ejb.ra.EndEntityAccessSessionRemote;
import org.ejbca.core.ejb.ra.EndEntityManagementSessionRemote;
import org.ejbca.core.ejb.ra.raadmin.EndEntityProfileSessionRemote;
import org.ejbca.core.ejb.services.ServiceSessionRemote;
import org.ejbca.core.model.ra.raadmin.EndEntityProfile;
import org.ejbca.core.model.ra.raadmin.UserDoesntFullfillEndEntityProfile;
import org.ejbca.core.model.services.ServiceConfiguration;
import org.ejbca.util.passgen.IPasswordGenerator;
import org.ejbca.util.passgen.PasswordGeneratorFactory;

/**
 * Static-state client for the CA server: instance methods read the static session fields rather
 * than per-object state, so every instance shares the same connection, random password and parsed
 * CRD.
 */
public class EjbcaCliClient {

	/**
	 * Keys under which SCEP enrollment data is stored as custom data on an end entity's extended
	 * information. Every value is stored as a string; the expire time and the change time are
	 * stored as epoch milliseconds through the Date and Long overloads of setCustomDataValue.
	 */
	public static final String INTERNAL_SCEP_PASSWORD_PROPERTY = "internalScepPassword";
	public static final String INTERNAL_SCEP_PASSWORD_EXPIRE_TIME_PROPERTY = "internalScepPasswordExpireTime";
	public static final String EXTERNAL_SCEP_PASSWORD_PROPERTY = "externalScepPassword";
	public static final String EXTERNAL_SCEP_PASSWORD_EXPIRE_TIME_PROPERTY = "externalScepPasswordExpireTime";
	public static final String EXTERNAL_SCEP_REMAINING_ENROLLMENTS_PROPERTY = "externalScepRemainingEnrollments";
	public static final String EXTERNAL_SCEP_SMGR_USERNAME_PROPERTY = "externalScepSmgrUsername";
	public static final String EXTERNAL_SCEP_PASSWORD_CHANGE_TIME_PROPERTY = "externalScepPasswordChangeTime";
	public static final String DEFAULT_PASSWORD = "password";
	public static final int DEFAULT_INTERNAL_SCEP_ENROLLMENT_PASSWORD_EXPIRE_TIME = 600;
	public static final int DEFAULT_EXTERNAL_SCEP_ENROLLMENT_PASSWORD_EXPIRE_TIME = 172800;
	public static final int DEFAULT_EXTERNAL_SCEP_ENROLLMENTS = 24;
	/**
	 * Username of the end entity whose CA getDefaultCA takes as the installation's default CA when
	 * that user exists.
	 */
	private static final String INBOUND_OUTBOUND_TLS = "INBOUND_OUTBOUND_TLS";
	
	/**
	 * Shared admin token used by the remote calls in this class that require an authentication
	 * token; removeCryptoToken uses it only when its caller passes null.
	 */
	private static final AuthenticationToken adminAuthenticationToken = new TestAlwaysAllowLocalAuthenticationToken("TestToken");
	/**
	 * Index over the CRD parsed by processCRD. getCAId and the end-entity-profile loop look
	 * descriptors up through it, so they only work after processCRD has set it for the current
	 * document.
	 */
	private static CRDTMClientHandler crdTMHandler = null;
	/**
	 * Non-null means setUp completed. setUp sets it back to null on failure, so the lazy checks in
	 * the public methods try the whole setup again on their next call.
	 */
	private static EjbcaCliClient m_cliClient = null;
	/**
	 * Random password generated once per successful setUp. It is appended to profile names to form
	 * end-entity passwords and stored as each new user's internal SCEP password, so a later setUp
	 * changes the value used for users created after it.
	 */
	private static String m_randompassword = null;
	private static Logger logger = LogEventCode.getLogger();
	/**
	 * Remote session beans bound by setUp from JNDI lookups; each stays null until setUp reaches
	 * its lookup.
	 */
	private static CaSessionRemote                       caSession              = null;
	private static CAAdminSessionRemote					m_sesssionAdmin = null;
	private static CertificateProfileSessionRemote		m_storesession = null;
	private static EndEntityProfileSessionRemote		m_rasession = null;
	private static EndEntityManagementSessionRemote		m_usersession = null;
	private static EndEntityAccessSessionRemote			m_endEntityAccessSesssion = null;
	private static ComplexAccessControlSessionRemote	m_authorizationmodule = null;
	private static CryptoTokenManagementSessionRemote    cryptoTokenManagementSession = null;
    private static CryptoTokenSessionRemote              cryptoTokenSession     = null;
	private static GlobalConfigurationSessionRemote      globalConfigSession    = null;
	/**
	 * Unlike the other sessions, these two are resolved through EjbRemoteHelper when the class is
	 * initialised, not in setUp, so a failed setUp does not affect them.
	 */
	private static ServiceSessionRemote                  serviceSession = EjbRemoteHelper.INSTANCE.getRemoteSession(ServiceSessionRemote.class);
    private static PublishingCrlSessionRemote            publishingCrlSession = EjbRemoteHelper.INSTANCE.getRemoteSession(PublishingCrlSessionRemote.class);
    private static SignSessionRemote					signSession = null;
	/**
	 * One shared end entity that getUser rewrites for each CSR before signQuantumCSR issues a
	 * certificate; its password is reset to END_ENTITY_PASSWORD on every rewrite so
	 * createCertificate can authenticate with it.
	 */
	private static final String END_ENTITY_USERNAME = "EXTERNAL_CSR_PROFILE";
	private static final String END_ENTITY_PASSWORD = "password";
	private static final String SAN_OID = "2.5.29.17";
	/**
	 * Certificate validity in days, 730 or about 24 months. Profile creation uses it when the CRD
	 * gives zero or less and rejects values above it.
	 */
	private static final long DEFAULT_CERT_VALIDITY = 730;
	
	/**
	 * Plain constructor call; setUp stores the result in m_cliClient, which the
	 * lazy-initialisation checks test.
	 */
	public static EjbcaCliClient createInstance() {

		return new EjbcaCliClient();

	}

	/**
     * Returns an <code>InitialContext</code> for jndi lookup
     *
     * @return an <code>InitialContext</code>
     * @throws NamingException if initial context cannot be created
     */
    private Context getEjbcaInitialContext() throws NamingException {

        return new InitialContext();
    }

    /**
     * Binds each remote session field by narrowing a JNDI lookup from a fresh InitialContext, then
     * generates m_randompassword. Any failure, such as a missing binding, is logged, clears
     * m_cliClient and is rethrown as TMConsoleException with the cause attached. Fields bound
     * before the failing lookup keep their new values.
     */
    public static void setUp() throws TMConsoleException {
    	try{
    		m_cliClient = EjbcaCliClient.createInstance();
    		Context context = m_cliClient.getEjbcaInitialContext();
    		cryptoTokenSession = (CryptoTokenSessionRemote) PortableRemoteObject.narrow( 
    				context.lookup("global/ejbca/cesecore-ejb/CryptoTokenSessionBean!org.cesecore.keys.token.CryptoTokenSessionRemote"),
    				CryptoTokenSessionRemote.class);
    		caSession = (CaSessionRemote) PortableRemoteObject.narrow(
    				context.lookup("global/ejbca/cesecore-ejb/CaSessionBean!org.cesecore.certificates.ca.CaSessionRemote"),
    				CaSessionRemote.class);
    		m_sesssionAdmin = (CAAdminSessionRemote) PortableRemoteObject.narrow( 
    				context.lookup("global/ejbca/ejbca-ejb/CAAdminSessionBean!org.ejbca.core.ejb.ca.caadmin.CAAdminSessionRemote"),
    				CAAdminSessionRemote.class );
    		m_storesession = (CertificateProfileSessionRemote) PortableRemoteObject.narrow(
    				context.lookup("global/ejbca/cesecore-ejb/CertificateProfileSessionBean!org.cesecore.certificates.certificateprofile.CertificateProfileSessionRemote"),
    				CertificateProfileSessionRemote.class );
    		m_rasession = (EndEntityProfileSessionRemote) PortableRemoteObject.narrow(
    				context.lookup("global/ejbca/ejbca-ejb/EndEntityProfileSessionBean!org.ejbca.core.ejb.ra.raadmin.EndEntityProfileSessionRemote"),
    				EndEntityProfileSessionRemote.class );
    		m_usersession = (EndEntityManagementSessionRemote) PortableRemoteObject.narrow(
    				context.lookup("global/ejbca/ejbca-ejb/EndEntityManagementSessionBean!org.ejbca.core.ejb.ra.EndEntityManagementSessionRemote"),
    				EndEntityManagementSessionRemote.class );
    		m_endEntityAccessSesssion = (EndEntityAccessSessionRemote) PortableRemoteObject.narrow(
    				context.lookup("global/ejbca/ejbca-ejb/EndEntityAccessSessionBean!org.ejbca.core.ejb.ra.EndEntityAccessSessionRemote"),
    				EndEntityAccessSessionRemote.class );
    		m_authorizationmodule = (ComplexAccessControlSessionRemote) PortableRemoteObject.narrow(
    				context.lookup("global/ejbca/ejbca-ejb/ComplexAccessControlSessionBean!org.ejbca.core.ejb.authorization.ComplexAccessControlSessionRemote"),
    				ComplexAccessControlSessionRemote.class );
    		cryptoTokenManagementSession = (CryptoTokenManagementSessionRemote) PortableRemoteObject.narrow(
    				context.lookup("global/ejbca/cesecore-ejb/CryptoTokenManagementSessionBean!org.cesecore.keys.token.CryptoTokenManagementSessionRemote"), 
    				CryptoTokenManagementSessionRemote.class);
    		globalConfigSession = (GlobalConfigurationSessionRemote) PortableRemoteObject.narrow(
                    context.lookup("global/ejbca/ejbca-ejb/GlobalConfigurationSessionBean!org.ejbca.core.ejb.config.GlobalConfigurationSessionRemote"),
                    GlobalConfigurationSessionRemote.class );
    		signSession = (SignSessionRemote) PortableRemoteObject.narrow( 
    				context.lookup("global/ejbca/ejbca-ejb/SignSessionBean!org.ejbca.core.ejb.ca.sign.SignSessionRemote"),
    				SignSessionRemote.class );
    		// Runs after every lookup, so a failed lookup leaves the previous random password in
    		// place.
    		m_randompassword = EjbcaCliClient.genRandomPwd();
    		logger.info("Exiting  setUp");
    	}
    	catch(Exception e){
    		logger.error(e.getMessage());
    		m_cliClient = null;
    		throw new TMConsoleException("Error SettingUP EJBCA -->"+e.getMessage(), e);
    	}
	}
	
    /**
     * Reads a CRD document and applies it to the CA server, returning one status string per
     * action. A null fName loads CRDTM.xml from the classpath; any other value is screened for
     * invalid characters and parsed as a file path. Existing CAs are edited, existing certificate
     * profiles are rebuilt, and existing end-entity profiles and users are reported and left as
     * they are.
     */
    public static ArrayList processCRD(String fName) throws TMInvalidInputException, TMConsoleException {
    	ArrayList<String> returnMsg = new ArrayList<String>();
    	String msg;
    	CRDDocument crdDoc = null;
    	
    	try{
	    	// Lazy initialisation: every step below uses the remote sessions.
	    	if (m_cliClient == null){
	    		EjbcaCliClient.setUp();
	    	}
	    	
	    	if (fName == null)
			{
				fName = "CRDTM.xml";
				// Loaded through the class loader, so the name is resolved from the classpath
				// root, not the working directory.
				InputStream crdInputStream = EjbcaCliClient.class.getClassLoader().getResourceAsStream(fName);
				if (crdInputStream == null)
				{
					throw new TMConsoleException("Failed to locate resource "+"CRDXMLSchema/"+fName);
				}
				// Java 9 try-with-resources on an effectively final variable closes the stream
				// whether parsing succeeds or throws.
				try (crdInputStream)
				{
					crdDoc = CRDDocument.Factory.parse(crdInputStream);
				}
				
				

			}else {
				// Paths containing characters flagged by StringTools are refused before any file
				// access; the path is logged but left out of the exception text.
				if(StringTools.checkIfInvalidCharsExist(fName)){
					logger.error("Invalid CRD file path : "+fName);
					throw new TMConsoleException("Invalid CRD file path");
				}
				File file = new File(fName);
				crdDoc = CRDDocument.Factory.parse(file);
			}
			
			
			// Must run before the loops below, because getCAId and getCRDCertProfileDescriptor
			// resolve CRD names through this handler.
			crdTMHandler = CRDTMClientHandler.createInstance(crdDoc.getCRD());
			

			CRDTMClient crdTM = crdDoc.getCRD().getCRDTM();
		
			//Process Certificate Authorities first
			CRDCADescriptor[] crdCA = crdTM.getCAArray();
	    	// CAs come first: the profile loops turn each available CA name into the server's
	    	// numeric CA id, which exists only once the CA has been created or renamed here.
	    	for (int i=0; i<crdCA.length; i++)
			{
				msg = m_cliClient.createPantherCA(crdCA[i]);
				returnMsg.add(msg);
			}
			
			//Process Next CA Profiles
			CRDCertProfileDescriptor[] crdCertProfile = crdTM.getCERTIFICATEPROFILEArray();
			// A certificate profile that lists several CAs is passed once per CA. The first pass
			// creates it bound to that CA; later passes find it existing and take the update path,
			// which keeps the stored CA list.
			for (int i=0; i<crdCertProfile.length; i++)
			{
				String[] availCAs  = crdCertProfile[i].getCertProfAvailableCAArray();
				for (int j=0; j<availCAs.length ; j++){
					// getCAId returns 0 when the server has no CA under the descriptor's SCEP id,
					// and that 0 is passed on as the CA id.
					msg = m_cliClient.createPantherCAProfile(crdCertProfile[i], m_cliClient.getCAId(availCAs[j]));
					returnMsg.add(msg);
					
				}
			}
			
			//Process Next End Entity Profiles
			CRDServiceCertProfile[] crdEntityProfile = crdTM.getSERVICEPROFILEArray();
			for (int i=0; i<crdEntityProfile.length; i++)
			{
				// An end-entity profile takes its CA list from the certificate profile it names.
				// When that name matches no CRD certificate profile, the end-entity profile is
				// skipped and no status line is added.
				CRDCertProfileDescriptor associatedCertprof = crdTMHandler.getCRDCertProfileDescriptor(crdEntityProfile[i].getServiceCERTProfileName());
				if (associatedCertprof != null){
					String[] availCAs  = associatedCertprof.getCertProfAvailableCAArray();
					for (int j=0; j<availCAs.length ; j++){
						msg = m_cliClient.createPantherEndEntityProfile(crdEntityProfile[i], m_cliClient.getCAId(availCAs[j]));
						returnMsg.add(msg);
						
						//Create Users/Clients
						msg = m_cliClient.createPantherEndEntityOrUser(m_cliClient.getCAId(availCAs[j]), crdEntityProfile[i].getRefName());
						returnMsg.add(msg);
					}
				}
			}	   	    	   	   

			// Makes sure the SCEP configuration has an alias named scep. createPantherCA adds it
			// only when it creates a new CA, so this also covers runs where every CA already
			// existed.
			ScepConfiguration scepConfig = (ScepConfiguration) 
                globalConfigSession.getCachedConfiguration(ScepConfiguration.SCEP_CONFIGURATION_ID);
                logger.info("scepConfig.aliasExists(scep) - "+scepConfig.aliasExists("scep"));
			if(!scepConfig.aliasExists("scep")){
				  scepConfig.addAlias("scep");
				  globalConfigSession.saveConfiguration( adminAuthenticationToken,
	                                                    scepConfig,
	                                                    ScepConfiguration.SCEP_CONFIGURATION_ID);
			  }
			//Create Default service
			msg = m_cliClient.createDefaultService();
			returnMsg.add(msg);
		   	    	   	   
	    	logger.info("Exiting  processCRD(fname)");
	    	return returnMsg;
    	}
    	catch(TMInvalidInputException in){
    		logger.error("Invalid inputs in the CRD - "+in.getMessage(), in);
    		in.printStackTrace();
			throw new TMInvalidInputException("Invalid inputs in the CRD");
    	}
    	catch(NullPointerException n){
    		logger.error("Invalid inputs in the CRD - "+n.getMessage(), n);
    		n.printStackTrace();
			throw new TMInvalidInputException("Invalid inputs in the CRD");
    	}
    	catch(Exception e){
    		logger.error("Error Processing CRD --> "+e.getMessage(), e);
    		throw new TMConsoleException("Error Processing CRD -->",e);
    	}
	
	}
    
    /**
     * Registers an active CRL update worker that runs every 5 minutes with no follow-up action,
     * pinned to this JVM's local host name. Failures, including host name resolution, are logged
     * and returned as a Failure string rather than thrown.
     */
    private String createDefaultService(){
    	final String serviceName = "Default CRL Updater";
        final ServiceConfiguration serviceConfig = new ServiceConfiguration();
        serviceConfig.setActive(true);	       
        serviceConfig.setWorkerClassPath("org.ejbca.core.model.services.workers.CRLUpdateWorker");
        serviceConfig.setIntervalClassPath("org.ejbca.core.model.services.intervals.PeriodicalInterval");
        serviceConfig.setActionClassPath("org.ejbca.core.model.services.actions.NoAction");
        final Properties intervalProperties = new Properties();
        intervalProperties.put("interval.periodical.unit", "MINUTES");
        intervalProperties.put("interval.periodical.value", "5");
        serviceConfig.setIntervalProperties(intervalProperties);
                                 
        try{
	        final String [] pinToNodes = { InetAddress.getLocalHost().getHostName() };                    	
	        serviceConfig.setPinToNodes(pinToNodes);
	        serviceConfig.setDescription("Default CRL Updater");
	        serviceSession.addService(adminAuthenticationToken, serviceName, serviceConfig);
	        return "Success: Created Default Service ->"+serviceName;
        }catch(Exception e){
        	logger.error("createDefaultService exeption - "+e.getMessage(), e);
        	return "Failure : Created Default Service ->"+serviceName;
        }
    }
    
    /**
     * Returns the internal SCEP password stored on the named end entity, or null when the user
     * does not exist. Errors from the lookup are printed to standard error and wrapped in
     * TMConsoleException.
     */
    public String getSCEPInternalEnrollmentPassword(String userName) throws TMConsoleException {
    	
    	logger.info("Retrieving SCEP internal enrollment password: userName="+userName);
    	
    	if (m_cliClient == null){
    		EjbcaCliClient.setUp();
    	}
    	
    	EndEntityInformation userObj;
		try {
			userObj = m_endEntityAccessSesssion.findUser(adminAuthenticationToken, userName);
		} catch (Exception e) {
			System.err.println("Exception retrieving internal SCEP enrollment password: "+e.getMessage());
			throw new TMConsoleException("Failed retrieving user", e);
		}
		
		if(userObj == null) {
			logger.info("Unable to retrieve SCEP enrollment password. User does not exists: "+userName);
			return null;
		}
		
		logger.info("SCEP internal enrollment password retrieved: userName="+userName);
		
		return getCustomDataValue(userObj, INTERNAL_SCEP_PASSWORD_PROPERTY);
    
    }
    
    /**
     * Public entry that hands the whole configuration to setUserExternalSCEPSecurityConfiguration.
     */
    public void setExternalSCEPSecurityConfiguration(SCEPSecurityConfiguration config) throws TMConsoleException {
    	
    	setUserExternalSCEPSecurityConfiguration(config);
    
    }
    
    /**
     * Builds a SCEPSecurityConfiguration snapshot from the end entity's custom data, or returns
     * null for an unknown user. The remaining time is always filled in. The external password, the
     * smgr username and the change timestamp are copied only when includePasswords is true.
     */
    public SCEPSecurityConfiguration getSCEPSecurityConfiguration(String userName, boolean includePasswords) throws TMConsoleException {
    	
    	logger.info("Retrieving SCEP security configuration: userName="+userName+", includePasswords="+includePasswords);
    	
    	if (m_cliClient == null){
    		EjbcaCliClient.setUp();
    	}
    	
    	EndEntityInformation userObj;
		try {
			userObj = m_endEntityAccessSesssion.findUser(adminAuthenticationToken, userName);
		} catch (Exception e) {
			System.err.println("Exception retrieving internal SCEP security configuration: "+e.getMessage());
			throw new TMConsoleException("Failed retrieving user", e);
		}
		
		if(userObj == null) {
			logger.info("Unable to retrieve SCEP security configuration. User does not exists: "+userName);
			return null;
		}
		
		SCEPSecurityConfiguration config = new SCEPSecurityConfiguration(userName);
		Calendar calendar = Calendar.getInstance();
		
		long expireTime = getCustomDataValueAsLong(userObj, EXTERNAL_SCEP_PASSWORD_EXPIRE_TIME_PROPERTY);
		long currentTime = calendar.getTimeInMillis();
		// Remaining seconds, floored at zero. Example: a stored expiry of 5,000,000 ms and a
		// current time of 4,400,000 ms give 600,000 / 1000 = 600 seconds. An expiry in the past
		// gives 0, and so does a missing value, which the reader returns as 0.
		long remainingTime = expireTime <= currentTime ? 0 : (expireTime-currentTime)/1000;
		
		config.setExternalScepPasswordTimeRemaining(remainingTime);
		
		if(includePasswords) {
			config.setExternalScepPassword(getCustomDataValue(userObj, EXTERNAL_SCEP_PASSWORD_PROPERTY));
			config.setSmgrUserName(getCustomDataValue(userObj, EXTERNAL_SCEP_SMGR_USERNAME_PROPERTY));
			config.setPasswordChangeTimestamp(getCustomDataValueAsLong(userObj, EXTERNAL_SCEP_PASSWORD_CHANGE_TIME_PROPERTY));
		}

		logger.info("SCEP security configuration retrieved: config="+config);
		
		return config;
    
    }
    
    /**
     * Stores a_Password as the internal SCEP password on an existing end entity and saves it with
     * changeUser; an unknown user is logged and ignored. A null or empty user name throws
     * IllegalArgumentException before any remote call. A null or empty password fails inside
     * setUserSCEPInternalEnrollmentData and reaches the caller as TMConsoleException.
     */
    public void setUserInternalSCEPSecurityConfiguration(String a_User, String a_Password) throws TMConsoleException {
    	
    	logger.info("Updating internal SCEP security configuration: userName="+a_User);    	
    	if (m_cliClient == null){
    		logger.info("EjbcaCliClient : setUserInternalSCEPSecurityConfiguration : before calling the setUp() ");
    		EjbcaCliClient.setUp();
    	}
    	
    	if(a_User == null || a_User.length() == 0) {
    		throw new IllegalArgumentException("Invalid user name: " +a_User);
    	}
    	
    	EndEntityInformation userObj = null;
    	
		try {
			logger.info("EjbcaCliClient : setUserInternalSCEPSecurityConfiguration : about to update user object ");
			userObj = m_endEntityAccessSesssion.findUser(adminAuthenticationToken, a_User);
			if(userObj == null) {
				logger.info("Unable to update SCEP internal security configuration. User does not exists: "+a_User);
				return;
			}
			logger.info("EjbcaCliClient : setUserInternalSCEPSecurityConfiguration : before setUserSCEPInternalEnrollmentData");
			userObj = setUserSCEPInternalEnrollmentData(userObj,a_Password);			
			logger.info("EjbcaCliClient : setUserInternalSCEPSecurityConfiguration : about to call changeUser() ");
			//Updating End User
			m_usersession.changeUser(adminAuthenticationToken, userObj, false);
			logger.info("EjbcaCliClient : setUserInternalSCEPSecurityConfiguration : changed the password for the user in the database ");
		} catch (Exception e) {
			System.err.println("Exception updating internal SCEP security configuration: "+e.getMessage());
			throw new TMConsoleException("Failed retrieving user", e);
		}
		
		logger.info("Internal SCEP security configuration updated: userName="+a_User);
		
    
    }
    
    
    /**
     * Turns the remaining seconds into an absolute expiry and writes all external SCEP fields onto
     * an existing end entity in one changeUser call; an unknown user is logged and ignored. The
     * expiry is computed before setUp and before the user lookup, so it counts from the moment of
     * the call.
     */
    public void setUserExternalSCEPSecurityConfiguration(SCEPSecurityConfiguration scepConfig) throws TMConsoleException {
    	Calendar calendar = Calendar.getInstance();
		// Example: a remaining time of 172800 seconds gives an expiry two days after the call. The
		// long is cast to int first, so values beyond the int range are truncated.
		calendar.add(Calendar.SECOND, (int)scepConfig.getExternalScepPasswordTimeRemaining());
		Date expireTime = calendar.getTime();
		String userName = scepConfig.getUserName();    	
		String smgrUserName = scepConfig.getSmgrUserName();
		String password = scepConfig.getExternalScepPassword();
		int enrollmentsAllowed = scepConfig.getExternalScepRemainingEnrollments();
		long passwordChangeTime = scepConfig.getPasswordChangeTimestamp();
		logger.info("Updating external SCEP security configuration: userName="+userName+", expireTime="+expireTime+", enrollements="+enrollmentsAllowed);    	
    	if (m_cliClient == null){
    		EjbcaCliClient.setUp();
    	}
    	
    	if(userName == null || userName.length() == 0) {
    		throw new IllegalArgumentException("Invalid user name: " +userName);
    	}
    	
    	EndEntityInformation userObj;
    	
		try {
		
    	userObj = m_endEntityAccessSesssion.findUser(adminAuthenticationToken, userName);
		if(userObj == null) {
			logger.info("Unable to update SCEP external security configuration. User does not exists: "+userName);
			return;
		}
		
		// Validation failures here, such as an empty password or a negative enrollment count, are
		// IllegalArgumentExceptions and reach the caller wrapped in TMConsoleException.
		setUserSCEPExternalEnrollmentData(userObj, password, expireTime, enrollmentsAllowed,
				smgrUserName, passwordChangeTime);
		
		//Updating End User
		m_usersession.changeUser(adminAuthenticationToken, userObj, true);
		
		} catch (Exception e) {
			System.err.println("Exception updating external SCEP security configuration: "+e.getMessage());
			throw new TMConsoleException("Failed retrieving user", e);
		}
    	
    	
		logger.info("External SCEP security configuration updated: userName="+userName+", expireTime="+expireTime+", enrollments="+enrollmentsAllowed);    	
    	
    }
    
    /**
     * Maps a CRD CA internal name to the server's numeric CA id by looking up the CA under the
     * descriptor's SCEP id, the name createPantherCA gives each CA. Returns 0 when the CA admin
     * session is unbound or the lookup yields null. An unknown internal name and any lookup error
     * both end as TMConsoleException.
     */
    private int getCAId(String availCA) throws TMConsoleException{
    	int caId = 0;
    	try{
    		CRDCADescriptor associatedCA = crdTMHandler.getCRDCADescriptor(availCA);
			if (associatedCA != null)
			{
				if (m_sesssionAdmin != null){
					logger.info("Querying for CAID usng EJBCA CLI for CA "+associatedCA.getCaCertSCEPID());
					CAInfo existingCA = caSession.getCAInfo(adminAuthenticationToken, associatedCA.getCaCertSCEPID());	
					if (existingCA != null){
						logger.info("Querying for CAID usng EJBCA CLI OK CAID : "+associatedCA.getCaCertSCEPID());
						caId = existingCA.getCAId();
					}
				}
			}else{
				throw new TMConsoleException("Unknown CA internal passed "+availCA);
			}
		} catch(Exception e){
			logger.error(e.getMessage());
			logger.info("Encountered RemoteException while querying for CAID using EJBCA CLI");
			throw new TMConsoleException("Failed querying CAID for CA "+availCA, e);
    	}
    	return caId;
    }
    
    /**
     * Creates or updates the CA described by one CRD descriptor and forces its first CRL,
     * returning a multi-line status message. An existing default CA from getDefaultCA is reused
     * only if it is self-signed. It is renamed to the descriptor's SCEP id when the names differ,
     * ignoring case, and its own subject DN replaces the one built from the descriptor. With no
     * default CA, a new one is prepared by createUnititializedCaInfo. Both paths then apply the
     * same CRL, distribution-point and OCSP settings before editCA or createCA.
     */
    private String createPantherCA(CRDCADescriptor ejbcaDescr) throws TMInvalidInputException, TMConsoleException{
    	String returnMessage = "";
    	boolean caExists = false;
    	try{
    		// Example: a CN of Root with DN O=Org,C=US gives CN=Root,O=Org,C=US. Only a new CA
    		// keeps this value; an existing CA's subject DN overwrites it below.
    		String caDN = "CN="+ejbcaDescr.getCaCertCN()+","+ejbcaDescr.getCaCertDN();
    		X509CAInfo cainfo = null;
    		CAInfo activeCA = getDefaultCA(ejbcaDescr.getCaCertSCEPID());
    		if(activeCA != null){
    			caExists = true;
       			logger.info("Default CA Id: "+activeCA.getCAId() +" name: "+activeCA.getName());   			
    		}
    		
    		if(caExists){
    			logger.info("active CA Name = "+ activeCA.getName());
    			// A CA signed by another CA is left untouched and no CRL is forced; the returned
    			// message is the only record of the skip.
    			if(activeCA.getSignedBy() != CAInfo.SELFSIGNED){
    				return "Active CA is not self signed. Skip...CA Name = "+activeCA.getName();
    			}
    			if(!ejbcaDescr.getCaCertSCEPID().equalsIgnoreCase(activeCA.getName())){
    				// Rename CA
        			caSession.renameCA(adminAuthenticationToken, activeCA.getName(), ejbcaDescr.getCaCertSCEPID());
        			// Re-read under the new name so the message and the later edit use the renamed
        			// CA's info.
        			activeCA = caSession.getCAInfo(adminAuthenticationToken, ejbcaDescr.getCaCertSCEPID());
        			returnMessage = "active CA renamed as "+activeCA.getName();
    				logger.info("active CA Name after rename = "+ activeCA.getName());
    			}else{
    				returnMessage = "Active CA rename not required "+ejbcaDescr.getCaCertSCEPID();
    			}
    			caDN = activeCA.getSubjectDN();
    			logger.info(returnMessage);
    			logger.info("SubjectDN of existing CA = " +caDN);
    			cainfo = (X509CAInfo)activeCA;
    		}
    		//initialize authorization module
    		m_authorizationmodule.initializeAuthorizationModule(adminAuthenticationToken, 
    				ejbcaDescr.getCaCertSCEPID().hashCode(), "");
    		
    		Properties caTokenProperties = new Properties();
    		caTokenProperties.setProperty("certSignKey", "privatesignkeyalias");
    		caTokenProperties.setProperty("crlSignKey", "privatesignkeyalias");
    		caTokenProperties.setProperty("defaultKey", "privatedeckeyalias");	
    		CAToken catoken = new CAToken(getNewCryptoToken().getId(), caTokenProperties);
    			
    		catoken.setKeySequence("00000");
    		catoken.setKeySequenceFormat(1);
    		catoken.setSignatureAlgorithm("SHA256WithRSA");
    		catoken.setEncryptionAlgorithm("SHA256WithRSA");
    		logger.info("getCaInternalName = " +ejbcaDescr.getCaInternalName());
    		
    		// Only reached without an existing CA; the SCEP id is both the crypto token name and
    		// the CA name.
    		if(!caExists){
    			logger.info("calling createUnititializedCaInfo");
	    		cainfo =(X509CAInfo) createUnititializedCaInfo(
	    				ejbcaDescr.getCaCertSCEPID(), 
	    				ejbcaDescr.getCaCertSCEPID(), 
	    				ejbcaDescr.getCaCertDays(),
	    				caDN);
    		}
    		
    		
    		cainfo.setStatus(1);
    		cainfo.setSignedBy(CAInfo.SELFSIGNED);
    		cainfo.setUseLdapDnOrder(true);
    		cainfo.setCAType(CAInfo.CATYPE_X509);
    		cainfo.setUseCRLNumber(ejbcaDescr.getUseCRLNumber());
    		cainfo.setCRLNumberCritical(ejbcaDescr.getCrlNumberCritical());
    		// When a virtual host name is configured, the literal localhost:8080 in the
    		// descriptor's URLs is replaced by it. A null or blank host name leaves the URLs as
    		// given.
    		String vfqdn = getVirtualHostName();
    		String defaultCDP = ejbcaDescr.getDefaultCRLDistPoint();
    		if(defaultCDP != null && vfqdn != null && !"".equals(vfqdn.trim())){
    			defaultCDP = defaultCDP.replace("localhost:8080", vfqdn);
    		}
    		// Then the issuer parameter inside the distribution-point URL is set to this CA's
    		// subject DN, which matters when an existing CA kept its own DN.
    		defaultCDP = replaceIssuerWithCaDN(defaultCDP, caDN);
    		cainfo.setDefaultCRLDistPoint(defaultCDP);
    		if(ejbcaDescr.getDefaultCRLIssuer() !=null && !"".equals(ejbcaDescr.getDefaultCRLIssuer().trim())){
    			cainfo.setDefaultCRLIssuer(ejbcaDescr.getDefaultCRLIssuer());
    		}
    		String cDefinedFreshestCRL = ejbcaDescr.getCaDefinedFreshestCRL();			
    		if(cDefinedFreshestCRL != null && vfqdn != null && !"".equals(vfqdn.trim())){
    			cDefinedFreshestCRL = cDefinedFreshestCRL.replace("localhost:8080", vfqdn);
    		}
    		cDefinedFreshestCRL = replaceIssuerWithCaDN(cDefinedFreshestCRL, caDN);
    		cainfo.setCADefinedFreshestCRL(cDefinedFreshestCRL);
    		cainfo.setUseCrlDistributionPointOnCrl(ejbcaDescr.getUseCrlDistributionPointOnCrl());
    		cainfo.setCrlDistributionPointOnCrlCritical(ejbcaDescr.getCrlDistributionPointOnCrlCritical());    		
			cainfo.setCRLPeriod(ejbcaDescr.getCrlPeriod());
			cainfo.setDeltaCRLPeriod(ejbcaDescr.getDeltaCRLPeriod());
			cainfo.setCRLIssueInterval(ejbcaDescr.getCrlIssueInterval());
			cainfo.setCRLOverlapTime(ejbcaDescr.getCrlOverlapTime());   			
			// The OCSP locator gets the host replacement but no issuer rewrite.
			String defaultOCSPServiceLocator = ejbcaDescr.getDefaultOCSPServiceLocator();
			if(defaultOCSPServiceLocator != null && vfqdn != null && !"".equals(vfqdn.trim())){
				defaultOCSPServiceLocator = defaultOCSPServiceLocator.replace("localhost:8080", vfqdn);
			}
			cainfo.setDefaultOCSPServiceLocator(defaultOCSPServiceLocator);
    		cainfo.setDoEnforceUniqueDistinguishedName(false);
    		
    		logger.info("setSubjectDN = " + caDN);
    		// An existing CA is edited in place; a new CA is created, and the scep alias is then
    		// added to the SCEP configuration if it is missing.
    		if(caExists){
    			m_sesssionAdmin.editCA(adminAuthenticationToken, cainfo);
    			returnMessage += System.getProperty("line.separator")+"Success: CA Already Exists. Modified CA ->"+ejbcaDescr.getCaCertSCEPID();
    		}else{
    			m_sesssionAdmin.createCA(adminAuthenticationToken, cainfo);
    			// During EJBCA fresh installation "scep" alias will not be available in scep configuration file. So initially we need to add
    			// alias as scep in configuration file.
    			ScepConfiguration scepConfig = (ScepConfiguration) 
                globalConfigSession.getCachedConfiguration(ScepConfiguration.SCEP_CONFIGURATION_ID);
    			if(!scepConfig.aliasExists("scep")){
    				scepConfig.addAlias("scep");
    				globalConfigSession.saveConfiguration( adminAuthenticationToken,
                                                scepConfig,
                                                ScepConfiguration.SCEP_CONFIGURATION_ID);
    			}
    			logger.info("Exiting  createCA");
    			returnMessage =  returnMessage+ System.getProperty("line.separator")+"Success: Created CA ->"+ejbcaDescr.getCaCertSCEPID();
    		}
    		//Generating CRL
    		boolean isCrlGenerated = false;
    		// A failed CRL generation is logged and reported in the message, but it does not fail
    		// the CA step.
    		try{
	    		isCrlGenerated = publishingCrlSession.forceCRL(adminAuthenticationToken, cainfo.getCAId());
    		}catch(Exception e){
    			logger.error("Error while generating CRL"+e.getMessage(), e);
    		}
    		if(isCrlGenerated ){
    			returnMessage += System.getProperty("line.separator")+"Success: Created Initial CRL ->"+ejbcaDescr.getCaCertSCEPID();
    		}else{
    			returnMessage += System.getProperty("line.separator")+"Failure: Initial CRL Generation ->"+ejbcaDescr.getCaCertSCEPID();
    		}
    		return returnMessage;
    			
       	}catch(StringIndexOutOfBoundsException e){
    		logger.error("Invalid Input in CRDTM"+e.getMessage(), e);
    		throw new TMInvalidInputException("Invalid Input in CRDTM");
    	}catch(Exception e){
    		logger.info("Error Creating CA -->"+e.getMessage(), e);
    		throw new TMConsoleException("Error Creating CA -->"+e.getMessage(), e);
    	}
    }
    
    /**
     * Replaces the value of the issuer query parameter with caDN, with spaces encoded as %20. The
     * value runs from after &issuer= to the next & or the end of the string. Example:
     * ...?cmd=crl&issuer=CN=Old&x=1 with caDN CN=My CA,O=Org becomes
     * ...?cmd=crl&issuer=CN=My%20CA,O=Org&x=1. A null input, or one where &issuer= is missing or
     * sits at index 0, is returned unchanged.
     */
    private String replaceIssuerWithCaDN(String defaultCDP, String caDN) {
		if(defaultCDP!= null && defaultCDP.indexOf("&issuer=") > 0){
			String strToReplace = defaultCDP.substring(defaultCDP.indexOf("&issuer=") +"&issuer=".length(), 
					(defaultCDP.indexOf("&", defaultCDP.indexOf("issuer=")) > 0) ? defaultCDP.indexOf("&", defaultCDP.indexOf("issuer=")) : defaultCDP.length());
			return defaultCDP.replaceAll( strToReplace, caDN.replaceAll(" ", "%20"));
		}
		return defaultCDP;
	}

    /**
     * Returns the CA id of the INBOUND_OUTBOUND_TLS end entity, or 0 when that user does not
     * exist. Authorization and cast errors are rethrown as IllegalStateException.
     */
    private int getEndEntityCA(){
    	int caid = 0;
    	try {
            final EndEntityInformation entityInfo = m_endEntityAccessSesssion.findUser(adminAuthenticationToken, INBOUND_OUTBOUND_TLS);
            if (entityInfo == null) {
            	logger.info("Unable to find user : "+INBOUND_OUTBOUND_TLS);
                return caid;
            }
                caid = entityInfo.getCAId();
        } catch (ClassCastException e) {
            final String errorMessage = "Unable to cast remote object to EndEntityAccessSessionRemote";
            logger.error(errorMessage, e);
            throw new IllegalStateException(errorMessage, e);      
        } catch (AuthorizationDeniedException e) {
            final String errorMessage = "Access denied on finduser operation";
            logger.error(errorMessage, e);
            throw new IllegalStateException(errorMessage, e);
        }
        return caid;
    }
    
    /**
     * Chooses which existing CA counts as the installation default, in this order. First the CA of
     * the INBOUND_OUTBOUND_TLS end entity; otherwise the only CA when exactly one exists. When
     * there are several, it takes the one named defaultCAName and throws IllegalStateException if
     * that name is absent. Returns null when no CA exists or the name list is null, which
     * createPantherCA takes as the case for creating a new CA.
     */
    private CAInfo getDefaultCA(String defaultCAName) {
        // Determine the default CA of the installation
        CAInfo defaultCA= null;
        int caid = getEndEntityCA();
        // If we find the CA allocated to the end entity we return it as the default CA
        if (caid != 0) {
            try{
                defaultCA = caSession.getCAInfo(adminAuthenticationToken, caid);
            }catch (CADoesntExistsException | AuthorizationDeniedException e){
                final String errorMessage = "Unable to get CA Info for CA Id: " + caid;
                logger.error(errorMessage, e);
                throw new IllegalStateException(errorMessage, e);
            }
        } else {
            // If there is just one CA we of course expect that to be the default CA
            final List<String> availableCAs = caSession.getAvailableCANames(adminAuthenticationToken);
            if (availableCAs != null && availableCAs.size() >= 1) {
                if (availableCAs.size() == 1 ) {
                    try {
                        defaultCA = caSession.getCAInfo(adminAuthenticationToken, availableCAs.get(0));
                    } catch (CADoesntExistsException | AuthorizationDeniedException e) {
                        final String errorMessage = "Unable to get CA Info for CA: " + availableCAs.get(0);
                        logger.error(errorMessage, e);
                        throw new IllegalStateException(errorMessage, e);
                    }
                } else {
                    if (availableCAs.contains(defaultCAName) != true) {
                        final String errorMessage = "Unable to determine the default CA. Multiple CAs exist: " + availableCAs;
                        logger.error(errorMessage);
                        throw new IllegalStateException(errorMessage);
                    } else {
                        //If the configured default CA exists in available CAs then take it.
                        try {
                            defaultCA = caSession.getCAInfo(adminAuthenticationToken, defaultCAName);
                        } catch (CADoesntExistsException | AuthorizationDeniedException e) {
                            final String errorMessage = "Unable to get CA Info for CA: " + availableCAs.get(0);
                            logger.error(errorMessage, e);
                            throw new IllegalStateException(errorMessage, e);
                        }
                    }
                }               
            }
        }
        return defaultCA;
    }
    
    private String getVirtualHostName() {
		return TMUtils.getVirtualHostName();
	}

	/**
	 * Builds a soft crypto token object directly through CryptoTokenFactory with empty properties,
	 * without calling the crypto token management session. NoSuchSlotException does not apply to a
	 * soft token, so it is rethrown unchecked.
	 */
	private CryptoToken getNewCryptoToken() {
    	Properties cryptoTokenProperties = new Properties();	
    	try{
    		
			final CryptoToken cryptoToken = CryptoTokenFactory.createCryptoToken( SoftCryptoToken.class.getName(), 
					cryptoTokenProperties, null, 17, "CryptoToken's name");
			return cryptoToken;
		} catch (NoSuchSlotException e) {
			throw new RuntimeException("Attempted to find a slot for a soft crypto token. This should not happen.");
		}
    	
    }

    /**
     * Replaces an existing certificate profile with a fresh one built from the descriptor, keeping
     * only the stored profile's available-CA list. The CA id of the current processCRD pass is
     * therefore not added. Validity is not capped here; zero or less falls back to
     * DEFAULT_CERT_VALIDITY. The CRL issuer is trimmed before its blank check.
     */
    private boolean updateCAProfile(CRDCertProfileDescriptor crdCertProfile, CertificateProfile CertProfileInfo) throws RemoteException{
	    	CertificateProfile certprof = new CertificateProfile();
	    	certprof.setCRLDistributionPointURI(crdCertProfile.getCertProfName()); 
			if (crdCertProfile.getCertProfKeyUsageArray().length > 0 ){
				certprof.setUseKeyUsage(true);
				// Names are matched ignoring case against the nine listed usages; any other name
				// is ignored without error.
				KeyUsageType.Enum[] keyUsageList = crdCertProfile.getCertProfKeyUsageArray();
				for (int j=0; j<keyUsageList.length; j++){
					if(keyUsageList[j].toString().equalsIgnoreCase("digitalSignature")){
						certprof.setKeyUsage(CertificateProfile.DIGITALSIGNATURE, true);
					}else if(keyUsageList[j].toString().equalsIgnoreCase("nonRepudiation")){
						certprof.setKeyUsage(CertificateProfile.NONREPUDIATION, true);
					}else if(keyUsageList[j].toString().equalsIgnoreCase("keyEncipherment")){
						certprof.setKeyUsage(CertificateProfile.KEYENCIPHERMENT, true);
					}else if(keyUsageList[j].toString().equalsIgnoreCase("dataEncipherment")){
						certprof.setKeyUsage(CertificateProfile.DATAENCIPHERMENT, true);
					}else if(keyUsageList[j].toString().equalsIgnoreCase("keyAgreement")){
						certprof.setKeyUsage(CertificateProfile.KEYAGREEMENT, true);
					}else if(keyUsageList[j].toString().equalsIgnoreCase("keyCertificateSign")){
						certprof.setKeyUsage(CertificateProfile.KEYCERTSIGN, true);
					}else if(keyUsageList[j].toString().equalsIgnoreCase("CRLSign")){
						certprof.setKeyUsage(CertificateProfile.CRLSIGN, true);
					}else if(keyUsageList[j].toString().equalsIgnoreCase("Encipher Only")){
						certprof.setKeyUsage(CertificateProfile.ENCIPHERONLY, true);
					}else if(keyUsageList[j].toString().equalsIgnoreCase("Decipher Only")){
						certprof.setKeyUsage(CertificateProfile.DECIPHERONLY, true);
					}
				}			
			}
			
			certprof.setAllowKeyUsageOverride(crdCertProfile.getCertProfAllowKeyUsageOverride());
			certprof.setValidity(crdCertProfile.getCertValidityDays() > 0 ? crdCertProfile.getCertValidityDays() : EjbcaCliClient.DEFAULT_CERT_VALIDITY);
			
			if (crdCertProfile.getCertProfExtendedKeyUsageArray().length > 0 ){
				ArrayList<String> xkeyUsageList = new ArrayList<String>();
				// Descriptions are mapped to Bouncy Castle KeyPurposeId OID strings, and
				// unrecognised descriptions are skipped. Extended key usage is still switched on
				// when the array is non-empty but nothing matched.
				ExtendedKeyUsage[] xkeyUsage = crdCertProfile.getCertProfExtendedKeyUsageArray();
				for (int j=0; j<xkeyUsage.length; j++){
					if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Server Authentication")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_serverAuth.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Client Authentication")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_clientAuth.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Code Signing")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_codeSigning.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Email Protection")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_emailProtection.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("IPSec End System")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_ipsecEndSystem.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("IPSec Tunnel")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_ipsecTunnel.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("IPSec User")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_ipsecUser.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Time Stamping")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_timeStamping.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("MS Smart Card Logon")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_smartcardlogon.getId());
					}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("OCSP Signer")){
						xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_OCSPSigning.getId());
					}			    					    					    			
				}
				certprof.setExtendedKeyUsage(xkeyUsageList);
				certprof.setUseExtendedKeyUsage(true);
			}
			
			certprof.setUseCRLDistributionPoint(crdCertProfile.getUseCRLDistributionPoint());
			certprof.setCRLDistributionPointCritical(crdCertProfile.getCrlDistributionPointCritical());
			certprof.setUseDefaultCRLDistributionPoint(crdCertProfile.getUseCADefinedCRLDistributionPoint());
			// A URI from the descriptor is used only when the profile does not take the CA-defined
			// value and the URI is non-empty. The freshest CRL and OCSP locator settings below
			// follow the same rule.
			if(!crdCertProfile.getUseCADefinedCRLDistributionPoint() && crdCertProfile.getCrlDistributionPointURI() != null && !"".equals(crdCertProfile.getCrlDistributionPointURI())){
				certprof.setCRLDistributionPointURI(crdCertProfile.getCrlDistributionPointURI());
			}
			if(crdCertProfile.getCrlIssuer() != null && !"".equals(crdCertProfile.getCrlIssuer().trim())){
				certprof.setCRLIssuer(crdCertProfile.getCrlIssuer());
			}			
			certprof.setUseFreshestCRL(crdCertProfile.getUseFreshestCRL());
			certprof.setUseCADefinedFreshestCRL(crdCertProfile.getUseCADefinedFreshestCRL());
			if(!crdCertProfile.getUseCADefinedFreshestCRL() && crdCertProfile.getFreshestCRLURI() != null && !"".equals(crdCertProfile.getFreshestCRLURI())){
				certprof.setFreshestCRLURI(crdCertProfile.getFreshestCRLURI());
			}
			certprof.setUseOcspNoCheck(crdCertProfile.getUseOcspNoCheck());
			certprof.setUseAuthorityInformationAccess(crdCertProfile.getUseAuthorityInformationAccess());
			certprof.setUseDefaultOCSPServiceLocator(crdCertProfile.getUseCADefinedOcspLocator());
			if(!crdCertProfile.getUseCADefinedOcspLocator() && crdCertProfile.getOcspServiceLocatorURI() != null && !"".equals(crdCertProfile.getOcspServiceLocatorURI())){
				certprof.setOCSPServiceLocatorURI(crdCertProfile.getOcspServiceLocatorURI());
			}
			
			if (crdCertProfile.getCertProfAllowedKeySizeArray().length > 0){
				certprof.setAvailableBitLengths(crdCertProfile.getCertProfAllowedKeySizeArray());
			}
			// The stored profile's CA list is carried over to the replacement profile.
			List<Integer> availablecas = CertProfileInfo.getAvailableCAs();
			certprof.setAvailableCAs(availablecas);
			
			try {
				m_storesession.changeCertificateProfile(adminAuthenticationToken, crdCertProfile.getCertProfName(), certprof);
			} catch (AuthorizationDeniedException e1) {
				e1.printStackTrace();
			}
			return true;
    }
    
    /**
     * Creates the named certificate profile bound to caId, or rebuilds it through updateCAProfile
     * when it already exists. Any failure, including the validity limit below, is wrapped as
     * TMConsoleException with the cause attached.
     */
    private String createPantherCAProfile(CRDCertProfileDescriptor crdCertProfile, int caId) throws TMConsoleException{
    	logger.finest(">createPantherCAProfile");
    	
    	try{
	    		CertificateProfile CertProfileInfo = m_storesession.getCertificateProfile(crdCertProfile.getCertProfName());
	    		if( CertProfileInfo != null){
					if(updateCAProfile(crdCertProfile, CertProfileInfo)){
						return "Success: Updated CA Profile ->"+crdCertProfile.getCertProfName();
					}
					return "Failure: Error creating CA profile ->"+crdCertProfile.getCertProfName();
	    		}
				CertificateProfile	certprof = new CertificateProfile();
				
				certprof.setCRLDistributionPointURI(crdCertProfile.getCertProfName()); 
				
				if (crdCertProfile.getCertProfKeyUsageArray().length > 0 ){
					certprof.setUseKeyUsage(true);
					KeyUsageType.Enum[] keyUsageList = crdCertProfile.getCertProfKeyUsageArray();
					for (int j=0; j<keyUsageList.length; j++){
						if(keyUsageList[j].toString().equalsIgnoreCase("digitalSignature")){
							certprof.setKeyUsage(CertificateProfile.DIGITALSIGNATURE, true);
						}else if(keyUsageList[j].toString().equalsIgnoreCase("nonRepudiation")){
							certprof.setKeyUsage(CertificateProfile.NONREPUDIATION, true);
						}else if(keyUsageList[j].toString().equalsIgnoreCase("keyEncipherment")){
							certprof.setKeyUsage(CertificateProfile.KEYENCIPHERMENT, true);
						}else if(keyUsageList[j].toString().equalsIgnoreCase("dataEncipherment")){
							certprof.setKeyUsage(CertificateProfile.DATAENCIPHERMENT, true);
						}else if(keyUsageList[j].toString().equalsIgnoreCase("keyAgreement")){
							certprof.setKeyUsage(CertificateProfile.KEYAGREEMENT, true);
						}else if(keyUsageList[j].toString().equalsIgnoreCase("keyCertificateSign")){
							certprof.setKeyUsage(CertificateProfile.KEYCERTSIGN, true);
						}else if(keyUsageList[j].toString().equalsIgnoreCase("CRLSign")){
							certprof.setKeyUsage(CertificateProfile.CRLSIGN, true);
						}else if(keyUsageList[j].toString().equalsIgnoreCase("Encipher Only")){
							certprof.setKeyUsage(CertificateProfile.ENCIPHERONLY, true);
						}else if(keyUsageList[j].toString().equalsIgnoreCase("Decipher Only")){
							certprof.setKeyUsage(CertificateProfile.DECIPHERONLY, true);
						}
					}			
				}
				// Example: 365 days is kept, 0 or a negative value becomes 730, and 731 is
				// rejected with TMConsoleException.
				if(crdCertProfile.getCertValidityDays() > 0){
					if(crdCertProfile.getCertValidityDays() > EjbcaCliClient.DEFAULT_CERT_VALIDITY){
						throw new TMConsoleException("Error Creating Certificate Profile --> Cert Validity Days configured greater than 24 months: "+
								crdCertProfile.getCertValidityDays());
					}
					certprof.setValidity(crdCertProfile.getCertValidityDays());
				}else{
					certprof.setValidity(EjbcaCliClient.DEFAULT_CERT_VALIDITY);
				}
				certprof.setAllowKeyUsageOverride(crdCertProfile.getCertProfAllowKeyUsageOverride());
				
				if (crdCertProfile.getCertProfExtendedKeyUsageArray().length > 0 ){
					ArrayList<String> xkeyUsageList = new ArrayList<String>();
					ExtendedKeyUsage[] xkeyUsage = crdCertProfile.getCertProfExtendedKeyUsageArray();
					for (int j=0; j<xkeyUsage.length; j++){
						if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Server Authentication")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_serverAuth.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Client Authentication")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_clientAuth.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Code Signing")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_codeSigning.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Email Protection")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_emailProtection.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("IPSec End System")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_ipsecEndSystem.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("IPSec Tunnel")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_ipsecTunnel.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("IPSec User")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_ipsecUser.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("Time Stamping")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_timeStamping.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("MS Smart Card Logon")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_smartcardlogon.getId());
						}else if(xkeyUsage[j].getExtendedKeyUsageDescription().equalsIgnoreCase("OCSP Signer")){
							xkeyUsageList.add(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_OCSPSigning.getId());
						}			    					    					    			
					}
					certprof.setExtendedKeyUsage(xkeyUsageList);
					certprof.setUseExtendedKeyUsage(true);
				}
				if (crdCertProfile.getCertProfAllowedKeySizeArray().length > 0){
					certprof.setAvailableBitLengths(crdCertProfile.getCertProfAllowedKeySizeArray());
				}
				certprof.setUseCRLDistributionPoint(crdCertProfile.getUseCRLDistributionPoint());
				certprof.setCRLDistributionPointCritical(crdCertProfile.getCrlDistributionPointCritical());
				certprof.setUseDefaultCRLDistributionPoint(crdCertProfile.getUseCADefinedCRLDistributionPoint());
				if(!crdCertProfile.getUseCADefinedCRLDistributionPoint() && crdCertProfile.getCrlDistributionPointURI() != null && !"".equals(crdCertProfile.getCrlDistributionPointURI())){
					certprof.setCRLDistributionPointURI(crdCertProfile.getCrlDistributionPointURI());
				}
				if(crdCertProfile.getCrlIssuer() != null && !"".equals(crdCertProfile.getCrlIssuer())){
					certprof.setCRLIssuer(crdCertProfile.getCrlIssuer());
				}				
				certprof.setUseFreshestCRL(crdCertProfile.getUseFreshestCRL());
				certprof.setUseCADefinedFreshestCRL(crdCertProfile.getUseCADefinedFreshestCRL());
				if(!crdCertProfile.getUseCADefinedFreshestCRL() && crdCertProfile.getFreshestCRLURI() != null && !"".equals(crdCertProfile.getFreshestCRLURI())){
					certprof.setFreshestCRLURI(crdCertProfile.getFreshestCRLURI());
				}
				certprof.setUseOcspNoCheck(crdCertProfile.getUseOcspNoCheck());
				certprof.setUseAuthorityInformationAccess(crdCertProfile.getUseAuthorityInformationAccess());
				certprof.setUseDefaultOCSPServiceLocator(crdCertProfile.getUseCADefinedOcspLocator());
				if(!crdCertProfile.getUseCADefinedOcspLocator() && crdCertProfile.getOcspServiceLocatorURI() != null && !"".equals(crdCertProfile.getOcspServiceLocatorURI())){
					certprof.setOCSPServiceLocatorURI(crdCertProfile.getOcspServiceLocatorURI());
				}
				// A newly created profile is available to this call's CA only. Further CAs listed
				// for it in the CRD reach the update path, which keeps this list.
				ArrayList<Integer> availablecas = new ArrayList<Integer>();
				availablecas.add(caId);
				certprof.setAvailableCAs(availablecas);
				m_storesession.addCertificateProfile(adminAuthenticationToken, crdCertProfile.getCertProfName(), certprof);
				logger.finest("<createPantherCAProfile");
				return "Success: Created CA Profile ->"+crdCertProfile.getCertProfName();
    	}catch(Exception e){
    		logger.error(e.getMessage());
    		throw new TMConsoleException("Error Creating Certificate Profile -->",e);
    	}
    }
    
    /**
     * Creates an end-entity profile under the CRD reference name when none exists; an existing
     * profile is reported and left unchanged. The common name, organization, country and unit
     * fields take their values from the descriptor at index 0. The profile's CA is caId, and its
     * default and only available certificate profile is the one the descriptor names.
     */
    private String  createPantherEndEntityProfile(CRDServiceCertProfile crdEntityProfile, int caId) throws TMConsoleException{
    	try{
    		logger.finest(">createPantherEndEntityProfile "+crdEntityProfile +" "+caId);
    		if(m_rasession.getEndEntityProfile(crdEntityProfile.getRefName()) != null){
    			return "End Entity Profile ->"+crdEntityProfile.getRefName()+"<-is already initialized";
    		}
			EndEntityProfile profile = new EndEntityProfile();
			profile.addField("COMMONNAME");
				profile.setValue("COMMONNAME",0,crdEntityProfile.getServiceCERTCN()); 
			profile.addField("ORGANIZATION");
				profile.setValue("ORGANIZATION",0,crdEntityProfile.getServiceCERTORGANIZATION()); 
			profile.addField("COUNTRY");
				profile.setValue("COUNTRY",0,crdEntityProfile.getServiceCERTCOUNTRY()); 
			profile.addField("ORGANIZATIONUNIT");
				profile.setValue("ORGANIZATIONUNIT",0,crdEntityProfile.getServiceCERTOU()); 
			profile.addField("LOCALE");
			profile.addField("STATE");
	    	profile.addField("DNSNAME");
	    	profile.addField("DNSNAME");
	    	profile.addField("IPADDRESS");
	    	profile.addField("AVAILCAS");
	    		profile.setValue("AVAILCAS",0,Integer.toString(caId));
	    	profile.addField("AVAILCERTPROFILES");	    	
	    	// Relies on processCRD having created the certificate profile in its earlier loop; the
	    	// id looked up here fills both the default and the available certificate profile
	    	// fields.
	    	int cprofileId = m_storesession.getCertificateProfileId(crdEntityProfile.getServiceCERTProfileName());
	    	profile.setValue("DEFAULTCERTPROFILE",0,Integer.toString(cprofileId));
            profile.setRequired("DEFAULTCERTPROFILE",0, true);    				
            profile.setValue("AVAILCERTPROFILES",0,Integer.toString(cprofileId));
            profile.setRequired("AVAILCERTPROFILES",0, true);                	    			 	    
	    	m_rasession.addEndEntityProfile(adminAuthenticationToken, crdEntityProfile.getRefName(), profile);
	    	return "Success: Created End Entity Profile ->"+crdEntityProfile.getRefName();
    	}catch(Exception e){
    		throw new TMConsoleException("Error Creating End Entity Profile -->" +e.getMessage(),e);
    	}
    }
    
    /**
     * Creates an end entity named after the end-entity profile, unless one already exists. Its
     * password is the profile name followed by m_randompassword, and that password is also stored
     * as the clear-text password. m_randompassword alone becomes the user's internal SCEP
     * password. A profile violation becomes TMInvalidInputException; every other error becomes
     * TMConsoleException.
     */
    private String createPantherEndEntityOrUser(int caId, String eProfileName) throws TMInvalidInputException, TMConsoleException{
    	try{
    		String userName = eProfileName;
    		EndEntityInformation userObj = m_endEntityAccessSesssion.findUser(adminAuthenticationToken, userName);
    		if(userObj != null ) {
    			return "User ->"+userName+"<- is already initialized";
    		}
	    	final String password = eProfileName+m_randompassword;
	    	int token = 4;
	    	int eprofileid =  m_rasession.getEndEntityProfileId(eProfileName);
	    	EndEntityProfile eprofile = m_rasession.getEndEntityProfile(eprofileid);
	    	// The loop keeps the last id the iterator returns, so with several available
	    	// certificate profiles only the last one is used.
	    	Iterator<String> itr = eprofile.getAvailableCertificateProfileIds().iterator();
	    	int intcprofileid = 0;
	    	while(itr.hasNext()){
	    		intcprofileid = Integer.parseInt(itr.next());
	    	}
	    	int hardtokenissuerid =  0;
	    	// Example: a default locale of en_US gives C=US followed by the fixed organization and
	    	// CN equal to the profile name. A locale with no country gives an empty C= value.
	    	String dn = "C=" + Locale.getDefault().getCountry() + ", O=Northwind, CN=" + userName;
			String subjectaltname = "";
	    	String email = userName+"@northwind.example";
	    	boolean clearPwd = false;
	    	// status 10: new end entity
	    	EndEntityInformation endEntity = new EndEntityInformation(userName, CertTools.stringToBCDNString(dn),
						caId, subjectaltname, email, 10,
						new EndEntityType(EndEntityTypes.ADMINISTRATOR), eprofileid,
						intcprofileid, new Date(), new Date(), token, hardtokenissuerid, new ExtendedInformation());
	    	endEntity.setPassword(password);
	    	//Creating End User
	    	m_usersession.addUser(adminAuthenticationToken, endEntity, clearPwd);
	    	//Storing the clear text password of the End User
	    	m_usersession.setClearTextPassword(adminAuthenticationToken, userName, password);
	    	//set scep internal password on the enduser
	    	setUserInternalSCEPSecurityConfiguration(userName, m_randompassword);
	    	return "Success: Created User ->"+userName;    	
    	}catch(UserDoesntFullfillEndEntityProfile u){
        	u.printStackTrace();
        	throw new TMInvalidInputException("Invalid Input in CRDTM");
    	}catch(Exception e){
    		logger.error(e.getMessage());
    		throw new TMConsoleException("Error Creating End Entity User", e);
    	}
    }

    /**
     * Validates the user and password, then writes the internal SCEP password into the user's
     * custom data. It returns the same object, and nothing is saved until the caller runs
     * changeUser.
     */
    private static EndEntityInformation setUserSCEPInternalEnrollmentData(EndEntityInformation userObj, String password) {
    	
    	logger.finest(">setUserSCEPInternalEnrollmentData  "+userObj);
    	
    	if(userObj == null) {
    		throw new IllegalArgumentException("Invalid user value object: "+userObj);
    	}
    	
    	if(password == null || password.length() == 0) {
    		throw new IllegalArgumentException("Invalid password: "+password);
    	}
    	
    	setCustomDataValue(userObj, INTERNAL_SCEP_PASSWORD_PROPERTY, password);
    	
    	logger.finest("<setUserSCEPInternalEnrollmentData");
    	
    	return userObj;
    }
    
    /**
     * Validates, then writes all five external SCEP fields into custom data. expireTime is stored
     * as epoch milliseconds, the enrollment count and change time as decimal strings; smgrUserName
     * is passed through without checks. Nothing is saved until the caller runs changeUser.
     */
    private static EndEntityInformation setUserSCEPExternalEnrollmentData(EndEntityInformation userObj, String password,
																Date expireTime, int enrollmentsAllowed,
																String smgrUserName, long passwordChangeTime) {
    	
    	if(userObj == null) {
    		throw new IllegalArgumentException("Invalid user value object: "+userObj);
    	}
    	
    	if(password == null || password.length() == 0) {
    		throw new IllegalArgumentException("Invalid password: "+password);
    	}
    	
    	if(expireTime == null) {
    		throw new IllegalArgumentException("Invalid password expire time: "+expireTime);
    	}
    	
    	if(enrollmentsAllowed < 0) {
    		throw new IllegalArgumentException("Invalid allowed enrollments. Value must be greater than or equal to 0: "+enrollmentsAllowed);
    	}
    	
    	setCustomDataValue(userObj, EXTERNAL_SCEP_PASSWORD_PROPERTY, password);
    	setCustomDataValue(userObj, EXTERNAL_SCEP_PASSWORD_EXPIRE_TIME_PROPERTY, expireTime);
    	setCustomDataValue(userObj, EXTERNAL_SCEP_REMAINING_ENROLLMENTS_PROPERTY, enrollmentsAllowed);
    	setCustomDataValue(userObj, EXTERNAL_SCEP_SMGR_USERNAME_PROPERTY, smgrUserName);
    	setCustomDataValue(userObj, EXTERNAL_SCEP_PASSWORD_CHANGE_TIME_PROPERTY, passwordChangeTime);
    	
    	return userObj;
    }
    
    /**
     * Reads one custom data string from the user's extended information. A null user or an empty
     * key throws IllegalArgumentException.
     */
    private static String getCustomDataValue(EndEntityInformation user, String key) {
    	
    	if(user == null) {
    		throw new IllegalArgumentException("Invalid user data object: " +user);
    	}
    	
    	if(key == null || key.length() == 0) {
    		throw new IllegalArgumentException("Invalid custom data key: "+key);
    	}
    	
    	return user.getExtendedinformation().getCustomData(key);
    
    }
    
    /**
     * Parses a stored epoch-millisecond string and returns null when the value is absent. An empty
     * string is not special-cased here and fails to parse.
     */
    private static Date getCustomDataValueAsDate(EndEntityInformation user, String key) {
    	
    	String value = getCustomDataValue(user, key);
    	
    	if(value == null) {
    		return null;
    	}else {
    		return new Date(Long.valueOf(value));
    	}
    	
    }
    
    /**
     * A null or empty value reads as 0; any other non-numeric value throws NumberFormatException.
     */
    private static int getCustomDataValueAsInteger(EndEntityInformation user, String key) {
    	
    	String value = getCustomDataValue(user, key);
    	
    	if(value == null || value.length() == 0) {
    		return 0;
    	}else {
    		return Integer.valueOf(value);
    	}
    }
    
    /**
     * A null or empty value reads as 0, so a missing expiry is treated as already expired by
     * getSCEPSecurityConfiguration; non-numeric text throws NumberFormatException.
     */
    private static long getCustomDataValueAsLong(EndEntityInformation userObj, String key) {
    	
    	String value = getCustomDataValue(userObj, key);
    	
    	if(value == null || value.length() == 0) {
    		return 0;
    	}else {
    		return Long.valueOf(value);
    	}
    }
    
    /**
     * Base setter that the typed overloads all reach; it validates user and key and then writes
     * the string value into the extended information.
     */
    private static void setCustomDataValue(EndEntityInformation userObj, String key, String value) {
    	
    	logger.finest(">setCustomDataValue "+userObj +" "+ key);
    	
    	if(userObj == null) {
    		throw new IllegalArgumentException("Invalid user data object: " +userObj);
    	}
    	
    	if(key == null || key.length() == 0) {
    		throw new IllegalArgumentException("Invalid custom data key: "+key);
    	}
    	
    	logger.finest("Extended Information = "+userObj.getExtendedinformation());
    	
    	userObj.getExtendedinformation().setCustomData(key, value);
    	
        logger.finest("<setCustomDataValue ");
    }
    
    private static void setCustomDataValue(EndEntityInformation user, String key, Long value) {
    	setCustomDataValue(user, key, Long.toString(value));
    }
    
    private static void setCustomDataValue(EndEntityInformation user, String key, Integer value) {
    	setCustomDataValue(user, key, Integer.toString(value));
    }
    
    /**
     * Stores the Date as its epoch millisecond count. Example: a Date whose getTime() is 90000 is
     * stored as 90000. A null Date throws NullPointerException.
     */
    private static void setCustomDataValue(EndEntityInformation user, String key, Date value) {
    	setCustomDataValue(user, key, Long.valueOf(value.getTime()));
    }
    
    private boolean defaultCAexists() throws RemoteException{
    	
    	try{
    		List<Integer> allAvailableCas = caSession.getAvailableCAs();
    		int caid;
    		for(Iterator<Integer> iter = allAvailableCas.iterator(); iter.hasNext();){
    			caid = iter.next();
    			caSession.getCAInfo(adminAuthenticationToken, caid);
    		}
    	}catch(Exception e){
    	}
    	return false;
    }
    
    
    /**
     * Returns a 12 to 16 character letters-and-digits password from EJBCA's password generator.
     * When the factory returns null, the fixed fallback value is returned instead.
     */
    public static String genRandomPwd() throws Exception	
	{
		String returnval = "password";
		int minsize=12;
		int maxsize=16;
		IPasswordGenerator randomPassword= PasswordGeneratorFactory.getInstance(PasswordGeneratorFactory.PASSWORDTYPE_LETTERSANDDIGITS);	
		if (randomPassword != null)
		{
			returnval = randomPassword.getNewPassword(minsize, maxsize);
		}	    	
	    return returnval;	     
	}
    
    
    /**
     * Builds a CAToken with the same two key aliases as createUnititializedCaInfo and
     * caller-chosen signature and encryption algorithms; the key sequence format is left at its
     * default here.
     */
    public static CAToken createCaToken(final int cryptoTokenId, String sigAlg, String encAlg) {
        final Properties caTokenProperties = new Properties();
        caTokenProperties.setProperty("certSignKey", "privatesignkeyalias");
        caTokenProperties.setProperty("crlSignKey", "privatesignkeyalias");
        caTokenProperties.setProperty("defaultKey", "privatedeckeyalias");
        final CAToken catoken = new CAToken(cryptoTokenId, caTokenProperties);
        catoken.setSignatureAlgorithm(sigAlg);
        catoken.setEncryptionAlgorithm(encAlg);
        catoken.setKeySequence("00000");
        return catoken;
    }

    /**
     * Deletes the crypto token through the management session, using the shared admin token when
     * the caller passes null. An authorization denial is rethrown unchecked.
     */
    public static void removeCryptoToken(AuthenticationToken authenticationToken, int cryptoTokenId) {
        if (authenticationToken == null) {
            authenticationToken = adminAuthenticationToken;
        }
        try {
            cryptoTokenManagementSession.deleteCryptoToken(authenticationToken, cryptoTokenId);
        } catch (AuthorizationDeniedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prepares an X509CAInfo without creating the CA, backed by a soft crypto token named
     * cryptoTokenName. The token is reused when the name is taken and created otherwise. Key pairs
     * with key spec 2048 are generated for the sign and decrypt aliases only when those aliases
     * are missing, so repeated calls reuse existing keys. createPantherCA passes the SCEP id as
     * both the token name and the CA name.
     */
    public static CAInfo createUnititializedCaInfo(String cryptoTokenName, final String caName, final int caCertValidity, String caDN)
            throws CryptoTokenOfflineException, CryptoTokenAuthenticationFailedException, CryptoTokenNameInUseException, AuthorizationDeniedException,
            InvalidKeyException, InvalidAlgorithmParameterException {
       final Properties cryptoTokenProperties = new Properties();

       //create or retrieve cryptoToken.
       final int cryptoTokenId;
       if (!cryptoTokenSession.isCryptoTokenNameUsed(cryptoTokenName)) {
           try {
               cryptoTokenId = cryptoTokenManagementSession.createCryptoToken(adminAuthenticationToken, 
            		   cryptoTokenName, SoftCryptoToken.class.getName(), cryptoTokenProperties, null, null);
            } catch (NoSuchSlotException e) {
               //Should not happen
               throw new IllegalStateException("Attempted to find a slot for a soft crypto token. This should not happen.", e);
           }
       } else {
           cryptoTokenId = cryptoTokenManagementSession.getIdFromName(cryptoTokenName);
       }

       //create cryptoToken keys if they did not exist.
       if (!cryptoTokenManagementSession.isAliasUsedInCryptoToken(cryptoTokenId, "privatesignkeyalias")) {
           cryptoTokenManagementSession.createKeyPair(adminAuthenticationToken, cryptoTokenId, "privatesignkeyalias", "2048");
       }
   	   if (!cryptoTokenManagementSession.isAliasUsedInCryptoToken(cryptoTokenId, "privatedeckeyalias")) {
           cryptoTokenManagementSession.createKeyPair(adminAuthenticationToken, cryptoTokenId, "privatedeckeyalias", "2048");
   	   }
   		 
   		// The token is fetched only to read its id for the CAToken. The properties map certificate
   		// and CRL signing to one alias and the default key to the other, which matches the key
   		// pairs created above.
   		CryptoToken cryptoToken = cryptoTokenSession.getCryptoToken(cryptoTokenId);
       Properties caTokenProperties = new Properties();
       caTokenProperties.setProperty("certSignKey", "privatesignkeyalias");
       caTokenProperties.setProperty("crlSignKey", "privatesignkeyalias");
       caTokenProperties.setProperty("defaultKey", "privatedeckeyalias");
      
       CAToken catoken = new CAToken(cryptoToken.getId(), caTokenProperties);
       catoken.setKeySequence("00000");
       catoken.setKeySequenceFormat(1);
       catoken.setSignatureAlgorithm("SHA256WithRSA");
       catoken.setEncryptionAlgorithm("SHA256WithRSA");
       X509CAInfo x509CaInfo = new X509CAInfo(caDN, caName, 1, 3,  
    		   caCertValidity, CAInfo.SELFSIGNED, null, catoken);
       logger.finest("CAValidity" + caCertValidity);
       logger.finest("id - "+x509CaInfo.getCAId());
       logger.finest("hash - "+x509CaInfo.getSubjectDN().hashCode());
	   x509CaInfo.setDescription("System Manager CA");

       return x509CaInfo;
    }
    
    /**
     * Issues a certificate for a PEM-encoded PKCS#10 request and returns it followed by the
     * issuing CA's chain, or null on any failure, including a missing end entity. It is
     * synchronized because every call rewrites the same shared END_ENTITY_USERNAME end entity with
     * the request's subject before issuing, and interleaved calls could issue under another
     * request's subject. Steps run in order: parse the request, verify its self-signature, rewrite
     * the end entity, issue with its password, then check that the certificate's RSA modulus
     * matches the request's.
     */
    public static synchronized List<X509Certificate> signQuantumCSR(byte[] csr) {
    	try {
    		PKCS10CertificationRequest certRequest = getCertRequest(csr);
    		//Check connection
    		if(signSession == null){
    			// Only the sign session is checked here; getUser and getCertChain check the
    			// sessions they use.
    			setUp();
    		}
			PublicKey key = getPublicKey(certRequest);
			if(key == null || !isRequestSignatureValid(certRequest, key)){
				throw new TMClientException("CSR signature verification failed.");
			}
			
			//Get user
			EndEntityInformation userData = getUser(certRequest);
			if(userData == null){
				return null;
			}
			// Password read from the entity as reloaded by getUser; null falls back to
			// END_ENTITY_PASSWORD, the same value getUser set.
			String password = userData.getPassword();
			if(password == null){
				logger.info("Null password received. Setting new password.");
				password = END_ENTITY_PASSWORD;
			}
			
			// The request's own public key is passed in, so the issued certificate carries that
			// key, under the subject that getUser wrote onto the end entity.
			X509Certificate generatedCert = (X509Certificate) signSession.createCertificate(adminAuthenticationToken, END_ENTITY_USERNAME, password, key);

			if(!isCertificateValid(certRequest, generatedCert)){
				throw new TMClientException("Generated certificate is not valid.");
			}

			List<X509Certificate> signedCerts = new ArrayList<X509Certificate>();
			signedCerts.add(generatedCert);
			// The chain is fetched for the CA the end entity belongs to. getCertChain returns an
			// empty collection on error, so the list may hold only the leaf certificate.
			signedCerts.addAll(getCertChain(userData.getCAId()));
			return signedCerts;
		} catch (Exception e) {
			logger.error("Error signing Quantum CSR. "+e.getMessage(), e);
			return null;
		}
    }

	/**
	 * Converts the request key to a JCA PublicKey. Any parse or algorithm error is logged and
	 * yields null, which signQuantumCSR treats as a failed signature check.
	 */
	private static PublicKey getPublicKey(PKCS10CertificationRequest certRequest) {
		try{
			JcaPKCS10CertificationRequest jcaPKCS10CertificationRequest = new JcaPKCS10CertificationRequest(certRequest);
			PublicKey publicKey = jcaPKCS10CertificationRequest.getPublicKey();
			return publicKey;
		}catch(Exception e){
			logger.error("Error getPublicKey Quantum CSR. "+e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Checks that the request was signed with the private key matching its own embedded public
	 * key; any error during verification counts as invalid.
	 */
	private static boolean isRequestSignatureValid(PKCS10CertificationRequest certRequest, PublicKey key) {
		try{
			ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder().build(key);
			return certRequest.isSignatureValid(verifierProvider);
		}catch(Exception e){
			logger.error("Error verifying Quantum CSR signature. "+e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Rewrites the shared end entity from the request, then reloads it from the server. The
	 * subject DN is always replaced. Alternative names are set only when the request carries some,
	 * otherwise the stored ones remain. The password is reset and the status set to 10 so the
	 * entity can be issued again. Exceptions are logged, not thrown, and the method returns what
	 * it held at that point, null if the first lookup failed.
	 */
	private static EndEntityInformation getUser(PKCS10CertificationRequest certRequest){
		EndEntityInformation userData = null;
		
		try{
			//Check Connection
			if(m_endEntityAccessSesssion == null || m_usersession == null){
	    		setUp();
	    	}
			
			//Find End Entity User Profile
			userData = m_endEntityAccessSesssion.findUser(adminAuthenticationToken, END_ENTITY_USERNAME);
			if(userData == null){
				throw new TMClientException("Not able to find certificate user "+END_ENTITY_USERNAME);
			}
			
			//Get Subject DN
			userData.setDN(getSubjectDN(certRequest));
			
			//Get Subject Alternative Names
			String altNames = getSubjectAltName(certRequest);
			if(altNames != null && !altNames.isEmpty()){
				userData.setSubjectAltName(altNames);
			}
			
			userData.setPassword(END_ENTITY_PASSWORD);
			// status 10: new end entity
			userData.setStatus(10);
			
			m_usersession.changeUser(adminAuthenticationToken, userData, true);
			userData = m_endEntityAccessSesssion.findUser(adminAuthenticationToken, END_ENTITY_USERNAME);
			
		}catch(Exception e){
			logger.error("getUser Exception : "+e.getMessage(), e);
		}
		return userData;
	}

	/**
	 * Subject in X500Name string form, in the order the request encodes it, for example
	 * CN=host,O=Org.
	 */
	private static String getSubjectDN(PKCS10CertificationRequest certRequest) {
		return certRequest.getSubject().toString();
	}

	/**
	 * Returns the subject alternative names from the request's PKCS#9 extensionRequest attribute,
	 * or an empty string when there is no such attribute. Only the first value of the attribute is
	 * read, and with several matching attributes the last one wins.
	 */
	private static String getSubjectAltName(PKCS10CertificationRequest certRequest) {
		String altNames = "";
		@SuppressWarnings("deprecation")
		Attribute[] certAttributes = certRequest.getAttributes();
		for (Attribute attribute : certAttributes) {
			ASN1ObjectIdentifier oid = attribute.getAttrType();
		    if (oid.equals(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)) {
		      Extensions extensions = Extensions.getInstance(attribute.getAttrValues().getObjectAt(0));		      
		      if (extensions != null) {
		    	  Extension ext = extensions.getExtension(Extension.subjectAlternativeName);
		    	  altNames = CertTools.getAltNameStringFromExtension(ext);
		      }
		    }
		  }
		return altNames;
	}

	/**
	 * Decodes PEM and uses only the first item's DER bytes. Input with no PEM item fails at
	 * get(0), and signQuantumCSR turns that into a null result.
	 */
	private static PKCS10CertificationRequest getCertRequest(byte[] csrBytes) throws IOException {
		List<PEMItem> pemItems = PEMUtil.decode(csrBytes);
		PEMItem csrPEMFormat = pemItems.get(0);
		return new PKCS10CertificationRequest(csrPEMFormat.getDerBytes());
	}
	
	/**
	 * Compares only the RSA moduli of the request key and the issued certificate key. A non-RSA
	 * key throws ClassCastException, which signQuantumCSR turns into a null result.
	 */
	private static boolean isCertificateValid(PKCS10CertificationRequest certRequest, X509Certificate generatedCert) 
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException {
		
		BigInteger csrModulus = ArgAssert.assertNotNull(((RSAPublicKey)getPublicKey(certRequest)).getModulus());
		BigInteger certModulus = ArgAssert.assertNotNull(((RSAPublicKey)generatedCert.getPublicKey()).getModulus());
		
		boolean result = false;
		
		if(csrModulus.compareTo(certModulus) == 0)
		{
			result = true;
		}
		return result;

	}
	
	/**
	 * Retrieve the CA chain of a certain CA
	 * @param caId The CA Id
	 * @throws RemoteException 
	 * @throws CreateException 
	 * @throws ServiceLocatorException 
	 * @throws AuthorizationDeniedException 
	 */
	private static Collection<X509Certificate> getCertChain(int caId) throws RemoteException, ServiceLocatorException, CreateException, AuthorizationDeniedException {
		
		// Errors from setUp or the chain lookup are logged and the collection built so far is
		// returned; each chain element is cast to X509Certificate.
		Collection<X509Certificate> x509Chain = new ArrayList<X509Certificate>();
		
		try{
			if(signSession == null){
    			setUp();
    		}

			// Retrieve the chain of the CA and collect its certificates
			Collection<Certificate> certsInChain = signSession.getCertificateChain(adminAuthenticationToken, caId);
			Iterator iter = certsInChain.iterator();
			while(iter.hasNext()){
				X509Certificate cert = (X509Certificate) iter.next();
				logger.info("CA cert = " +cert.getSubjectDN());
				x509Chain.add(cert);
			}			
		}catch(Exception e){
			logger.error("Exception : "+e);
		}
		return x509Chain;
	}
	
	
}
