package com.jaltatia.mgmt.trust.tmconsole.service;

import com.jaltatia.mgmt.trust.tmclient.IDCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCert;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.utils.CertificateData;
import com.jaltatia.mgmt.trust.tmconsole.utils.EnrollmentPassword;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMResponse;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMSdp;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Trust Management Console(TMC) Remote Service Interface.<br>
 *
 *         This interface defines the operations that are exposed publicly by
 *         the Remote Service EJB implementation.
 *
 */
@Remote
public interface TMConsole extends Serializable{

	/**
	 * Gets the SCEP enrollment internal password.
	 *
	 * @return
	 * @throws TMConsoleException
	 */
	String getScepEnrollomentInternalPassword() throws TMConsoleException;

	/**
	 * Installs EJBCA
     *
     * @param a_UserProvidedScepPassword
     *            User Input Scep Password
     * @return
     * @throws TMConsoleException
     */
    TMResponse installEjbca(String a_UserProvidedScepPassword) throws TMConsoleException;

    /**
     * Persist the enrollment password
     *
     * @param a_EnrollmentPassword
     *
     * @throws TMConsoleException
     */
    void saveEnrollmentPassword(EnrollmentPassword a_EnrollmentPassword) throws TMConsoleException;

    /**
     * Generate the password for a CA
     *
     * @return
     * @throws TMConsoleException
     */
    String generateEnrollmentPassword() throws TMConsoleException;

    /**
     * Get the existing enrollment password
     *
     * @return
     * @throws TMConsoleException
     */
    EnrollmentPassword getExistingEnrollmentPasswordDetails() throws TMConsoleException;
    
    /**
     * Get the existing enrollment password
     *
     * @return
     * @throws TMConsoleException
     */
    EnrollmentPassword getExistingEnrollmentPasswordDetails(String callerId) throws TMConsoleException;

    /**
	 * Get an instance of TM
	 *
	 * @param a_TMSdp
	 * @throws TMConsoleException
	 */
	void getInstance(TMSdp a_TMSdp) throws TMConsoleException;

	/**
	 * Gets trusted certificates
	 *
	 * @param a_Filter
	 * @return
	 * @throws TMConsoleException
	 */
	Map<String, List<SignerCert>> listTrustedCertificates(String a_Filter) throws TMConsoleException;

	/**
	 * Lists all the Identity certificates.
	 *
	 * @param a_Filter
	 * @return
	 * @throws TMConsoleException
	 */
	List<IDCert> listIdentityCertificates(String a_Filter) throws TMConsoleException;

	/**
	 * List the Store Types
	 *
	 * @return
	 * @throws TMConsoleException
	 */
	String[] listStoreType() throws TMConsoleException;

	/**
	 * Update the signer certificates of a host
	 *
	 * @param a_TMSdp
	 * @return
	 * @throws TMConsoleException
	 */
	public boolean update(TMSdp a_TMSdp) throws TMConsoleException;

	/**
	 * Add a CA or a certificate
	 * @param a_SignerCert
	 * @param a_CertificateType
	 */

	Map<String, List<SignerCert>> addSignerCerts(SignerCert a_SignerCert, String a_CertificateType) throws TMConsoleException;

	/**
	 * Add a CA or and certificate .
	 *
	 * @param a_SignerCert a CA or a Certificate
	 * @param a_StoreName
	 * @param a_CertificateType SIP or WebSphere or All or OOBM
	 * @throws TMConsoleException
	 */
	public void addSignerCerts(SignerCert a_SignerCert, String a_StoreName, String a_CertificateType) throws TMConsoleException;

	/**
	 * Add a CA and a certificate to all stores. For example SIP & WebSphere or All or OOBM
	 * @param a_SignerCert
	 * @return
	 * @throws TMConsoleException
	 */
	Map<String, List<SignerCert>> addSignerCertsAllStores(SignerCert a_SignerCert) throws TMConsoleException;

	/**
	 * @param a_TMSdp
	 * @return
	 * @throws TMConsoleException
	 */
	@Deprecated
	public boolean federate(TMSdp a_TMSdp) throws TMConsoleException;

	/**
	 * List all the CAs that are trusted by TM
	 * @param a_StoreName
	 * @return
	 * @throws TMConsoleException
	 */
	List<SignerCert> listExistingSignerCerts(String a_StoreName) throws TMConsoleException;

	/**
	 * Add all trusted CAs to a trust store
	 * @param a_StoreName
	 * @param a_CAName
	 * @return
	 * @throws TMConsoleException
	 */
	Map<String, List<SignerCert>> addSignerCertsExisting(String a_StoreName, String a_CAName) throws TMConsoleException;

	/**
	 * Adds the CA to all the stores which are accepting that type of CA
	 * @param a_CAName
	 * @return
	 * @throws TMConsoleException
	 */
	Map<String, List<SignerCert>> addSignerCertsExistingAllStores(String a_CAName) throws TMConsoleException;

	/**
	 * Retrieve the CA by connecting to the IP address and port passed
	 * @param a_HostName
	 * @param a_PortNumber
	 * @return
	 * @throws TMConsoleException
	 */
	List<SignerCert> retrieveSignerCertTLS(String a_HostName, String a_PortNumber) throws TMConsoleException;

	/**
	 * @param a_SignerCertAlias
	 * @return
	 * @throws TMConsoleException
	 */
	Map<String, List<SignerCert>> deleteSignerCert(HashMap<String,ArrayList<String>> a_SignerCertAlias) throws TMConsoleException;

	/**
	 * Deletes the SignerCertificate from setName
	 * @param a_SetName
	 * @param a_signerCertAlias
	 * @throws TMConsoleException
	 */
	void deleteSignerCert(String a_SetName, List<String> a_signerCertAlias) throws TMConsoleException;

	/**
	 * This method issues a command to the InternalCA to issue a new certificate
	 * using the data provided by the end user.
	 * @param a_CertificateData
	 * @return {@link IDCert}
	 * @throws TMConsoleException
	 *
	 */
	@Deprecated
	IDCert issueInternalCASignedCert(CertificateData a_CertificateData) throws TMConsoleException;

	/**
	 * Save the enrollment password
	 *
	 * @param password
	 * @throws TMConsoleException
	 */
	void saveInternalEnrollmentPassword(String password) throws TMConsoleException;

	/**
	 * Retrieve information for the ID certificate alias
	 *
	 * @param a_StoreName
	 * @param a_Alias
	 * @return
	 * @throws TMConsoleException
	 */
	@Deprecated
	IDCert retrieveIDCertInformation(String a_StoreName, String a_Alias) throws TMConsoleException;

	/**
	 * Retrieve PKCS 12
	 *
	 * @param a_StoreName
	 * @param a_Alias
	 * @param a_Password
	 * @return
	 * @throws TMConsoleException
	 * @Deprecated Use {@link #retrieveIDCertPKCS12(byte[], String, String)} in case you have the package name of TM.
	 */
	@Deprecated
	IDCert retrieveIDCertPKCS12(String a_StoreName, String a_Alias, String a_Password) throws TMConsoleException;

	/**
	 * Retrieve PKCS 12
	 * @param a_Password
	 *        The password for the pkcs12 file
	 * @see #retrieveIDCertPKCS12(byte[], String)
	 * @return
	 * @throws TMConsoleException
	 * @Deprecated Use {@link #retrieveIDCertPKCS12(byte[], String, String)} instead
	 */
	@Deprecated
	IDCert retrieveIDCertPKCS12(String a_PackageName, String a_Password) throws TMConsoleException;

	/**
	 * Retrieve PKCS12
	 *
	 * @param a_ClientPackageName
	 * @param a_ClientPackagePassword
	 * @param a_Alias
	 * @return
	 * @throws TMConsoleException
	 */
	@Deprecated
	IDCert retrieveIDCertPKCS12(String a_ClientPackageName, String a_ClientPackagePassword, String a_Alias, String a_SetName) throws TMConsoleException;

	/**
	 * The method is used to retrieve the PKCS
	 *
	 * @param a_clientPkg
	 * @param a_clientPkgPwd
	 * @param a_firstAlias
	 * @return
	 * @throws TMConsoleException
	 */
	IDCert retrieveIDCertPKCS12(byte[] a_clientPkg, String a_clientPkgPwd, String a_firstAlias) throws TMConsoleException;

	/**
	 * Retrieve PKCS 12
	 *
	 * @param a_PackageName
	 * @param a_PackagePassword
	 * @return
	 * @throws TMConsoleException
	 */
	IDCert retrieveIDCertPKCS12(byte[] a_PackageName, String a_PackagePassword) throws TMConsoleException;

	/**
	 * Replace the default certificate with your a_IDCert
     *
	 * @param a_OldIDCert
	 * @param a_IDCert
     *
	 * @throws TMConsoleException
	 */
	boolean replaceIDCert(IDCert a_OldIDCert, IDCert a_IDCert) throws TMConsoleException;

	/**
	 * Issue a new Default Certificate using Internal CA with the Details provided in a_IDCert
	 * @param a_IDCert
	 * @return
	 * @throws TMConsoleException
	 * @Deprecated Please use {@link #replaceIDCert(com.jaltatia.mgmt.trust.tmclient.IDCert, com.jaltatia.mgmt.trust.tmclient.IDCert)}
	 */
	@Deprecated
	boolean replaceIDCert(IDCert a_IDCert) throws TMConsoleException;

	/**
 	 * List all the CAs that are trusted by TM. Including CAs from both WebSphere and SIP Stores. But
     * listing only one type per unique CA irrespective of the formats of the certificate and Stores
     *
	 * @param a_StoreType
     *
	 * @return
     *
	 * @throws TMConsoleException
	 */
	Set<SignerCert> listUniqueExistingSignerCerts(String a_StoreType) throws TMConsoleException;

	/**
	 * Check and set a new enrollment password if it's near expiry
	 * @throws TMConsoleException
	 */
	void checkAndSetValidEnrollmentPassword() throws TMConsoleException;

	/**
	 * @param a_CsrData
	 * @return
	 */
	public List<X509Certificate> signQuantumCSR(byte[] a_CsrData);

	/**
	 * Like every operation here except signQuantumCSR, this declares TMConsoleException, so remote
	 * callers must handle it; both IDCert arguments and the String result cross the remote
	 * boundary by serialization.
	 */
	String generateCSR(IDCert a_IDCert, IDCert a_SigningCert) throws TMConsoleException;

	/**
	 * Retrieve P12 Or PEM
	 *
	 * @param a_PackageName
	 * @param a_PackagePassword
	 * @return
	 * @throws TMConsoleException
	 */
	IDCert retrieveIDCertPEM(byte[] a_PackageName, String a_PackagePassword) throws TMConsoleException;

	/**
	 * Add the IDCert to the store with SetName specified in the IDCert
	 * @param a_IDCert
	 * @return
	 * @throws TMConsoleException
	 */
	boolean addIDCert(IDCert a_IDCert, IDCert a_SignerCert) throws TMConsoleException;

	/**
	 * Marks the IDCert as default
	 * @param a_IDCert
	 * @throws TMConsoleException
	 */
	boolean makeCertDefault(IDCert a_IDCert) throws TMConsoleException;

	/**
	 * Remove id cert
	 *
	 * @param a_Cert
	 * @return
	 * @throws TMConsoleException
	 */
	boolean removeIDCert(IDCert a_Cert) throws TMConsoleException;

	/**
	 * Generates P10 CSR for ADD ID Cert
	 *
	 * @param a_IdCert
	 * @return
	 * @throws TMConsoleException
	 */
	String generateCSRForAdd(IDCert a_IdCert, IDCert a_CaCert)
			throws TMConsoleException;
}
