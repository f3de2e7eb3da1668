/*
 * Serves one client session as a stateful bean, covering three areas. The first is the SCEP
 * enrollment passwords and the internal CA, reached through EjbcaCliClient. The second is the
 * signer and identity stores of a TM, reached through the TMServiceRequestRemote that getInstance
 * creates. The third is the signers that the database holds, read through TMDBHelper with the
 * injected entity manager. getInstance must run before the store and identity-certificate methods,
 * because it sets the requestor that they call directly or hand to TMConsoleHelper. Identity
 * certificates come from PKCS#12 or PEM packages, from the internal CA through issue, or from
 * generateCSR, whose private keys stay in m_CSRKeys until addIDCert stores the signed certificate.
 */
package com.jaltatia.mgmt.trust.tmconsole.service;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.mgmt.trust.data.TSignerStore;
import com.jaltatia.mgmt.trust.logging.LogEventCode;
import com.jaltatia.mgmt.trust.tmclient.IDCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCertImpl;
import com.jaltatia.mgmt.trust.tmclient.remote.TMServiceRequestLocal;
import com.jaltatia.mgmt.trust.tmclient.remote.TMServiceRequestRemote;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.tmconsole.persistence.Signercertificates;
import com.jaltatia.mgmt.trust.tmconsole.utils.CertificateData;
import com.jaltatia.mgmt.trust.tmconsole.utils.EjbcaCliClient;
import com.jaltatia.mgmt.trust.tmconsole.utils.EnrollmentPassword;
import com.jaltatia.mgmt.trust.tmconsole.utils.SCEPSecurityConfiguration;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMConsoleHelper;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMDBHelper;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMResponse;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMSdp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.Remote;
import javax.ejb.Stateful;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Trust Management Console (TMC) service bean: the SCEP enrollment passwords and the internal CA
 * (EjbcaCliClient), and the trusted and identity certificates of the TM of one SDP, chosen by
 * getInstance, with the signers it trusts kept in the database (TMConsoleHelper, TMDBHelper).
 */
@Stateful
@Remote(TMConsole.class)
public class TMConsoleImpl implements TMConsole
{
    private static final long serialVersionUID = 1L;
    /**
     * Wildcard for every store or every signer. getStores, listIdentityCertificates and
     * addSignerCertsExisting compare against it, and update passes it on to
     * TMDBHelper.getSignersDB.
     */
    private static final String ALL_STORES = "*";
    /**
     * A Bouncy Castle provider instance that is handed to the PEM decryptor builders in
     * retrieveIDCertPEM; the code here does not register it with Security.
     */
    private static final Provider BC = new BouncyCastleProvider();
    /**
     * Static, so every bean instance shares it. call logs each exception it wraps through this
     * logger.
     */
    private static Logger logger = LogEventCode.getLogger();

    /**
     * Accepts every server chain: retrieveSignerCertTLS only fetches it.
     */
    private static final TrustManager TRUST_ALL = new X509TrustManager()
    {
        // An empty body never rejects a chain; the TLS code here acts only as a client.
        public void checkClientTrusted(X509Certificate[] a_Chain, String a_AuthType)
        {
        }

        // Returning without throwing accepts the chain, so the handshake in retrieveSignerCertTLS
        // completes whatever certificates the server sends.
        public void checkServerTrusted(X509Certificate[] a_Chain, String a_AuthType)
        {
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    };

    /**
     * Injected by the container for the tm-console unit. It backs the database signer reads in
     * update, listExistingSignerCerts and toSignerCert, and it is handed to
     * TMConsoleHelper.addSigner.
     */
    @PersistenceContext(unitName = "tm-console")
    private EntityManager m_EntityManager;

    /**
     * Null until getInstance succeeds. The identity-certificate methods call it directly; the
     * store methods pass it to TMConsoleHelper.
     */
    private TMServiceRequestRemote m_tmsvcRemoteRequestor = null;
    /**
     * A snapshot of the TM's signer stores taken by getInstance. Only update iterates it; the
     * other methods ask TMConsoleHelper for a fresh list each time.
     */
    private ArrayList<TSignerStore> m_signerStoreList = null;

    /**
     * The private keys of the requests made by generateCSR, by public key, until addIDCert takes them.
     */
    private HashMap<PublicKey, PrivateKey> m_CSRKeys = new HashMap<PublicKey, PrivateKey>();

    /**
     * Work that may fail with any exception.
     */
    private interface Work<T>
    {
        /**
         * Lets lambdas throw checked exceptions such as IOException or GeneralSecurityException,
         * which call then converts.
         */
        T run() throws Exception;
    }

    /**
     * Runs a_Work, handing its failure on as a TMConsoleException.
     */
    private static <T> T call(Work<T> a_Work) throws TMConsoleException
    {
        // A TMConsoleException from the work is rethrown unchanged, so it is neither logged here
        // nor wrapped twice. Any other Exception is logged and wrapped, with its toString as the
        // message and itself as the cause. Errors are not caught.
        try
        {
            return a_Work.run();
        }
        catch (TMConsoleException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.toString(), ex);
            throw new TMConsoleException(ex.toString(), ex);
        }
    }

    // SCEP enrollment passwords

    public String getScepEnrollomentInternalPassword() throws TMConsoleException
    {
        // Looks up the internal-password map by the first listed user name. An empty user list
        // makes get(0) throw IndexOutOfBoundsException, and a user absent from the map gives null.
        TMConsoleHelper helper = TMConsoleHelper.getInstance();
        return helper.getScepEnrollomentInternalPassword().get(helper.getUserNames().get(0));
    }

    public void saveInternalEnrollmentPassword(String a_Password) throws TMConsoleException
    {
        // Sets the same password for each listed user, with a new EjbcaCliClient per user. If one
        // user's update throws, the users before it keep the new password.
        for (String user : TMConsoleHelper.getInstance().getUserNames())
        {
            EjbcaCliClient.createInstance().setUserInternalSCEPSecurityConfiguration(user, a_Password);
        }
    }

    public String generateEnrollmentPassword() throws TMConsoleException
    {
        // Wrapping the method reference in call turns any failure of the generator into a
        // TMConsoleException.
        return call(EjbcaCliClient::genRandomPwd);
    }

    public void saveEnrollmentPassword(EnrollmentPassword a_EnrollmentPassword) throws TMConsoleException
    {
        // Each user gets its own SCEPSecurityConfiguration. All of them carry the same password,
        // time remaining, enrollment count, user name and change time, copied from
        // a_EnrollmentPassword.
        for (String user : TMConsoleHelper.getInstance().getUserNames())
        {
            // Building the configuration runs through call, so an exception from the constructor
            // or the setters reaches the caller as a TMConsoleException.
            SCEPSecurityConfiguration config = call(() ->
            {
                SCEPSecurityConfiguration userConfig = new SCEPSecurityConfiguration(user);
                userConfig.setExternalScepPassword(a_EnrollmentPassword.getExternalScepPassword());
                userConfig.setExternalScepPasswordTimeRemaining(a_EnrollmentPassword.getExternalScepPasswordTimeRemaining());
                userConfig.setExternalScepRemainingEnrollments(a_EnrollmentPassword.getExternalScepRemainingEnrollments());
                userConfig.setSmgrUserName(a_EnrollmentPassword.getSmgrUserName());
                userConfig.setPasswordChangeTimestamp(a_EnrollmentPassword.getPasswordChangeTime());
                return userConfig;
            });
            EjbcaCliClient.createInstance().setExternalSCEPSecurityConfiguration(config);
        }
    }

    /**
     * @return the external password of the SCEP users, null before the CA is installed
     */
    public EnrollmentPassword getExistingEnrollmentPasswordDetails() throws TMConsoleException
    {
        // Only the configuration of the first listed user is read, with true as the second
        // argument; the other users' configurations are not looked at.
        SCEPSecurityConfiguration config = EjbcaCliClient.createInstance().getSCEPSecurityConfiguration(
                TMConsoleHelper.getInstance().getUserNames().get(0), true);
        // A null configuration gives null, not an EnrollmentPassword with empty fields;
        // checkAndSetValidEnrollmentPassword tests for that null.
        if (config == null)
        {
            return null;
        }
        EnrollmentPassword password = new EnrollmentPassword();
        password.setExternalScepPassword(config.getExternalScepPassword());
        password.setExternalScepPasswordTimeRemaining(config.getExternalScepPasswordTimeRemaining());
        password.setExternalScepRemainingEnrollments(config.getExternalScepRemainingEnrollments());
        password.setSmgrUserName(config.getSmgrUserName());
        password.setPasswordChangeTime(config.getPasswordChangeTimestamp());
        return password;
    }

    public EnrollmentPassword getExistingEnrollmentPasswordDetails(String a_CallerId) throws TMConsoleException
    {
        // Logs the caller id at info level and otherwise returns exactly what the overload without
        // arguments returns.
        logger.info("Enrollment password details asked for by " + a_CallerId);
        return getExistingEnrollmentPasswordDetails();
    }

    /**
     * Saves a new external password, valid for the default time and enrollments, once the current
     * one has no time left.
     */
    public void checkAndSetValidEnrollmentPassword() throws TMConsoleException
    {
        EnrollmentPassword current = getExistingEnrollmentPasswordDetails();
        // A current password with time left is kept as it is. A null result, or a remaining time
        // of zero or less, leads to a new password. For example, 3600 returns at once, while 0 or
        // -5 falls through.
        if (current != null && current.getExternalScepPasswordTimeRemaining() > 0)
        {
            return;
        }
        // The new details get a generated password, the CA's default time and enrollment count,
        // and the current time in milliseconds as the change time. saveEnrollmentPassword then
        // writes them for every user.
        EnrollmentPassword password = new EnrollmentPassword();
        password.setExternalScepPassword(generateEnrollmentPassword());
        password.setExternalScepPasswordTimeRemaining(EjbcaCliClient.DEFAULT_EXTERNAL_SCEP_ENROLLMENT_PASSWORD_EXPIRE_TIME);
        password.setExternalScepRemainingEnrollments(EjbcaCliClient.DEFAULT_EXTERNAL_SCEP_ENROLLMENTS);
        password.setPasswordChangeTime(System.currentTimeMillis());
        saveEnrollmentPassword(password);
    }

    // CA

    /**
     * Initializes the internal CA from CRDTM.xml; a given password becomes the internal SCEP password.
     *
     * @return a TMResponse whose returned object is the list of lines of the steps taken
     */
    public TMResponse installEjbca(String a_UserProvidedScepPassword) throws TMConsoleException
    {
        // The CA is set up from the CRD first. The internal password is saved only after that, and
        // a null argument skips the password step.
        ArrayList<?> lines = EjbcaCliClient.processCRD(null);
        if (a_UserProvidedScepPassword != null)
        {
            saveInternalEnrollmentPassword(a_UserProvidedScepPassword);
        }
        TMResponse response = new TMResponse();
        // Success is set without any check once processCRD returns, so failures reach the caller
        // only as exceptions from the calls above. For example, 7 returned lines give the message
        // "Internal CA initialized in 7 steps".
        response.setM_operationsucess(true);
        response.setM_message("Internal CA initialized in " + lines.size() + " steps");
        response.setM_returnObject(lines);
        return response;
    }

    public List<X509Certificate> signQuantumCSR(byte[] a_CsrData)
    {
        // Hands the raw request to EjbcaCliClient unchanged, not through call. issue treats a null
        // result from this same method as a refused request.
        return EjbcaCliClient.signQuantumCSR(a_CsrData);
    }

    public IDCert issueInternalCASignedCert(CertificateData a_CertificateData) throws TMConsoleException
    {
        return call(() ->
        {
            // Builds the subject DN from CN, OU, O and C in that order and drops the null parts.
            // For example, CN tm1, OU null, O Example and C US give CN=tm1,O=Example,C=US. The
            // values are joined as given, with no escaping of commas or other special characters.
            String dn = Stream.of(new String[][] { { "CN", a_CertificateData.getCommonName() }, { "OU", a_CertificateData.getOrgUnit() },
                    { "O", a_CertificateData.getOrganization() }, { "C", a_CertificateData.getCountry() } })
                    .filter(rdn -> rdn[1] != null).map(rdn -> rdn[0] + "=" + rdn[1]).collect(Collectors.joining(","));
            // The key size arrives as text and is parsed here. A non-numeric size raises
            // NumberFormatException, which call wraps.
            IDCert idCert = issue(dn, a_CertificateData.getAlternativeName(), Integer.parseInt(a_CertificateData.getKeySize()),
                    a_CertificateData.getKeyAlgorithm());
            // Replaces the fingerprint alias that toIDCert assigned with the common name.
            idCert.setAlias(a_CertificateData.getCommonName());
            return idCert;
        });
    }

    // SDP

    /**
     * Opens the TM of the SDP (URL ip:port); every accepted SDP is served by the TM home that the
     * system property jaltatia.tm.home.dir names.
     */
    public void getInstance(TMSdp a_TMSdp) throws TMConsoleException
    {
        // Input is checked in two stages: validateInputs on the TMSdp, then the IP and the port
        // split out of its URL under the keys IPADDRESS and PORT.
        TMConsoleHelper helper = TMConsoleHelper.getInstance();
        helper.validateInputs(a_TMSdp);
        Map<String, String> address = helper.getIPAddressPort(a_TMSdp);
        if (!helper.validateIP(address.get("IPADDRESS")) || !helper.validatePort(address.get("PORT")))
        {
            // Invalid input stops here, before either field is assigned, so a requestor and store
            // list from an earlier call stay in place.
            throw new TMInvalidInputException("SDP URL should be ip:port: " + a_TMSdp.getSDP_URL());
        }
        // The requestor is built from trust.properties in the TM home folder; the validated SDP
        // address is not passed to it. If the property is unset, string concatenation makes the
        // path start with the text null.
        m_tmsvcRemoteRequestor = call(() -> new TMServiceRequestLocal(System.getProperty("jaltatia.tm.home.dir") + File.separator + "trust.properties"));
        // If this call throws, the new requestor is already set while the old store list remains.
        m_signerStoreList = helper.getSignerStoreList(m_tmsvcRemoteRequestor);
    }

    /**
     * Gives the stores of the SDP's TM the signers that the database holds for them.
     *
     * @return true when a store got a certificate
     */
    public boolean update(TMSdp a_TMSdp) throws TMConsoleException
    {
        // Runs getInstance again, so the SDP is validated once more and the store snapshot is
        // refreshed before any copying.
        getInstance(a_TMSdp);
        boolean updated = false;
        // Each database signer is converted once and offered only to the TM stores that its
        // signerstoremap rows name. For example, a signer mapped to stores A and B goes to those
        // two stores and no others.
        for (Signercertificates signer : TMDBHelper.getInstance().getSignersDB(m_EntityManager, ALL_STORES))
        {
            SignerCert cert = toSignerCert(signer);
            for (TSignerStore store : m_signerStoreList)
            {
                if (isInStore(signer, store.getRefName()))
                {
                    // The OR-assignment keeps true once any addition reports true, and a later
                    // false does not reset it. Each add runs through call, so an exception ends
                    // the loop and the additions made before it remain.
                    updated |= call(() -> m_tmsvcRemoteRequestor.addSignerCert(store, cert));
                }
            }
        }
        return updated;
    }

    @Deprecated
    public boolean federate(TMSdp a_TMSdp) throws TMConsoleException
    {
        // Gives exactly the result of update for the same SDP.
        return update(a_TMSdp);
    }

    /**
     * @return the purposes of the signer stores
     */
    public String[] listStoreType() throws TMConsoleException
    {
        // Uses a fresh store list rather than the snapshot, and returns each purpose once in the
        // order first met. For example, stores with purposes X, Y, X give [X, Y].
        return TMConsoleHelper.getInstance().getSignerStoreList(m_tmsvcRemoteRequestor).stream()
                .map(store -> store.getTSignerStorePurpose().getPurposeID()).distinct().toArray(String[]::new);
    }

    // Trusted certificates

    /**
     * @param a_Filter a store name, a store type (purpose) or * for all stores
     * @return the certificates of each store, by store name
     */
    public Map<String, List<SignerCert>> listTrustedCertificates(String a_Filter) throws TMConsoleException
    {
        // LinkedHashMap keeps the store order that getStores returns. Stores sharing a ref name
        // would leave only the last one's list. A filter that matches no store throws from
        // getStores instead of giving an empty map.
        Map<String, List<SignerCert>> certs = new LinkedHashMap<String, List<SignerCert>>();
        for (TSignerStore store : getStores(a_Filter))
        {
            certs.put(store.getRefName(), TMConsoleHelper.getInstance().getSignerCertList(m_tmsvcRemoteRequestor, store));
        }
        return certs;
    }

    public void addSignerCerts(SignerCert a_SignerCert, String a_StoreName, String a_CertificateType) throws TMConsoleException
    {
        // The stores matching the certificate type become the candidates. They are handed to
        // TMConsoleHelper.addSigner together with the target store name and the entity manager. A
        // SignerCert of a class other than SignerCertImpl fails the cast with a
        // ClassCastException, which call does not wrap.
        ArrayList<TSignerStore> stores = getStores(a_CertificateType);
        // false also when the store holds the certificate already
        if (!TMConsoleHelper.getInstance().addSigner(m_EntityManager, m_tmsvcRemoteRequestor, stores, (SignerCertImpl) a_SignerCert, a_StoreName)
                && stores.stream().noneMatch(store -> store.getRefName().equalsIgnoreCase(a_StoreName.trim())))
        {
            // Thrown only when addSigner returns false and no candidate store's name equals the
            // trimmed store name, ignoring case. A false result for a store that does match, such
            // as one already holding the certificate, is accepted without error.
            throw new TMInvalidInputException("No store " + a_StoreName + " of type " + a_CertificateType);
        }
    }

    public Map<String, List<SignerCert>> addSignerCerts(SignerCert a_SignerCert, String a_CertificateType) throws TMConsoleException
    {
        // Adds the certificate to every store matching a_CertificateType, then lists those same
        // stores so the result shows their contents after the addition.
        addToStores(a_SignerCert, a_CertificateType);
        return listTrustedCertificates(a_CertificateType);
    }

    public Map<String, List<SignerCert>> addSignerCertsAllStores(SignerCert a_SignerCert) throws TMConsoleException
    {
        // The wildcard sends the certificate to every store and returns the contents of all of
        // them.
        return addSignerCerts(a_SignerCert, ALL_STORES);
    }

    /**
     * @return the signers that the database holds for the store (* for all)
     */
    public List<SignerCert> listExistingSignerCerts(String a_StoreName) throws TMConsoleException
    {
        // Each database row goes through toSignerCert, which reads the certificate data by
        // fingerprint and copies the row's SCEP CA id and URL.
        List<SignerCert> known = new ArrayList<SignerCert>();
        for (Signercertificates signer : TMDBHelper.getInstance().getSignersDB(m_EntityManager, a_StoreName))
        {
            known.add(toSignerCert(signer));
        }
        return known;
    }

    /**
     * @param a_CAName the alias (fingerprint) of a signer the database holds, or * for all of them
     */
    public Map<String, List<SignerCert>> addSignerCertsExisting(String a_StoreName, String a_CAName) throws TMConsoleException
    {
        // All database signers are read whatever a_StoreName is; a_StoreName only chooses the
        // target stores. A name that matches no alias adds nothing, and the listing is still
        // returned.
        for (SignerCert cert : listExistingSignerCerts(ALL_STORES))
        {
            if (ALL_STORES.equals(a_CAName) || cert.getAlias().equalsIgnoreCase(a_CAName))
            {
                // Each selected signer goes to every store whose name or type matches a_StoreName.
                addToStores(cert, a_StoreName);
            }
        }
        return listTrustedCertificates(a_StoreName);
    }

    public Map<String, List<SignerCert>> addSignerCertsExistingAllStores(String a_CAName) throws TMConsoleException
    {
        return addSignerCertsExisting(ALL_STORES, a_CAName);
    }

    /**
     * @return the chain that the TLS server at the host and port presents
     */
    public List<SignerCert> retrieveSignerCertTLS(String a_HostName, String a_PortNumber) throws TMConsoleException
    {
        // Only the port is validated. The host name reaches the socket factory as given, and a
        // failed lookup or connection is wrapped by call.
        if (!TMConsoleHelper.getInstance().validatePort(a_PortNumber))
        {
            throw new TMInvalidInputException("Invalid port " + a_PortNumber);
        }
        return call(() ->
        {
            // Each call gets a fresh context built with TRUST_ALL. The null arguments select the
            // default key managers and the default source of randomness.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { TRUST_ALL }, null);
            // try-with-resources closes the socket once the chain has been read, and also when the
            // handshake throws.
            try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(a_HostName, Integer.parseInt(a_PortNumber)))
            {
                socket.startHandshake();
                List<SignerCert> chain = new ArrayList<SignerCert>();
                // getPeerCertificates returns the server's own certificate first, followed by the
                // rest of the chain it sent. Each one is wrapped as a SignerCertImpl in that
                // order.
                for (Certificate cert : socket.getSession().getPeerCertificates())
                {
                    chain.add(new SignerCertImpl((X509Certificate) cert));
                }
                return chain;
            }
        });
    }

    /**
     * @param a_SignerCertAlias the aliases to delete, by store name
     * @return the certificates of every store
     */
    public Map<String, List<SignerCert>> deleteSignerCert(HashMap<String, ArrayList<String>> a_SignerCertAlias) throws TMConsoleException
    {
        // Deletes store by store in the map's iteration order. A missing alias stops the loop with
        // the earlier deletions kept. The final listing covers every store, not only the ones
        // named in the map.
        for (Map.Entry<String, ArrayList<String>> entry : a_SignerCertAlias.entrySet())
        {
            deleteSignerCert(entry.getKey(), entry.getValue());
        }
        return listTrustedCertificates(ALL_STORES);
    }

    public void deleteSignerCert(String a_SetName, List<String> a_signerCertAlias) throws TMConsoleException
    {
        for (String alias : a_signerCertAlias)
        {
            // For each alias, every store whose name or type matches a_SetName is tried. The alias
            // counts as deleted if any one of them reports true.
            boolean deleted = false;
            for (TSignerStore store : getStores(a_SetName))
            {
                deleted |= call(() -> m_tmsvcRemoteRequestor.deleteSignerCert(store, alias));
            }
            if (!deleted)
            {
                // Thrown for the first alias that no matching store deleted. The aliases before it
                // stay deleted, and the ones after it are not tried.
                throw new TMInvalidInputException("No certificate " + alias + " in " + a_SetName);
            }
        }
    }

    /**
     * @return each certificate of the stores of the type (* for all) once
     */
    public Set<SignerCert> listUniqueExistingSignerCerts(String a_StoreType) throws TMConsoleException
    {
        // LinkedHashSet keeps first-seen order and skips a certificate that its equals and
        // hashCode mark as already present. A certificate held by several stores therefore appears
        // once.
        Set<SignerCert> unique = new LinkedHashSet<SignerCert>();
        listTrustedCertificates(a_StoreType).values().forEach(unique::addAll);
        return unique;
    }

    // Identity certificates

    /**
     * @param a_Filter an identity store name or * for all
     */
    public List<IDCert> listIdentityCertificates(String a_Filter) throws TMConsoleException
    {
        // Keeps every identity certificate for * and otherwise those whose set name equals the
        // filter, ignoring case. Unlike getStores, a filter that matches nothing yields an empty
        // list rather than an exception.
        return TMConsoleHelper.getInstance().getIdentityCertList(m_tmsvcRemoteRequestor).stream()
                .filter(cert -> ALL_STORES.equals(a_Filter) || cert.getSetName().equalsIgnoreCase(a_Filter)).collect(Collectors.toList());
    }

    @Deprecated
    public IDCert retrieveIDCertInformation(String a_StoreName, String a_Alias) throws TMConsoleException
    {
        // The alias comparison here is case-sensitive and the first match wins. No match raises
        // TMInvalidInputException.
        return listIdentityCertificates(a_StoreName).stream().filter(cert -> cert.getAlias().equals(a_Alias)).findFirst()
                .orElseThrow(() -> new TMInvalidInputException("No identity certificate " + a_Alias + " in " + a_StoreName));
    }

    /**
     * @param a_StoreName the path of a PKCS#12 file
     */
    @Deprecated
    public IDCert retrieveIDCertPKCS12(String a_StoreName, String a_Alias, String a_Password) throws TMConsoleException
    {
        // This overload takes the alias before the password, while the byte-array overload takes
        // the password before the alias, so the arguments are swapped here. The file is read
        // through call, so a missing file becomes a TMConsoleException.
        return retrieveIDCertPKCS12(call(() -> Files.readAllBytes(Paths.get(a_StoreName))), a_Password, a_Alias);
    }

    /**
     * @param a_PackageName the path of a PKCS#12 file
     */
    @Deprecated
    public IDCert retrieveIDCertPKCS12(String a_PackageName, String a_Password) throws TMConsoleException
    {
        // No alias is passed, so the package's first entry is read.
        return retrieveIDCertPKCS12(call(() -> Files.readAllBytes(Paths.get(a_PackageName))), a_Password, null);
    }

    /**
     * @param a_ClientPackageName the path of a PKCS#12 file
     */
    @Deprecated
    public IDCert retrieveIDCertPKCS12(String a_ClientPackageName, String a_ClientPackagePassword, String a_Alias, String a_SetName)
            throws TMConsoleException
    {
        IDCert idCert = retrieveIDCertPKCS12(call(() -> Files.readAllBytes(Paths.get(a_ClientPackageName))), a_ClientPackagePassword, a_Alias);
        // The set name is applied after reading, because toIDCert leaves it unset.
        idCert.setSetName(a_SetName);
        return idCert;
    }

    /**
     * @param a_firstAlias the entry to read, null for the package's first
     */
    public IDCert retrieveIDCertPKCS12(byte[] a_clientPkg, String a_clientPkgPwd, String a_firstAlias) throws TMConsoleException
    {
        return call(() ->
        {
            // The one password both opens the PKCS#12 store and recovers the entry's private key.
            // A null password throws NullPointerException at toCharArray, which call wraps.
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(a_clientPkg), a_clientPkgPwd.toCharArray());
            // Without an alias, the first alias the store enumerates is used. An empty package
            // makes nextElement throw NoSuchElementException, which call wraps.
            String alias = a_firstAlias != null ? a_firstAlias : store.aliases().nextElement();
            Certificate[] chain = store.getCertificateChain(alias);
            // getCertificateChain returns null when the alias names no key entry, for example an
            // unknown alias or an entry that holds only a certificate.
            if (chain == null)
            {
                throw new TMInvalidInputException("No key entry " + alias + " in the package");
            }
            // Copies the chain into an X509Certificate array; a package holding another
            // certificate type throws ArrayStoreException. The recovered key is cast to
            // PrivateKey.
            return toIDCert(alias, Arrays.copyOf(chain, chain.length, X509Certificate[].class),
                    (PrivateKey) store.getKey(alias, a_clientPkgPwd.toCharArray()));
        });
    }

    public IDCert retrieveIDCertPKCS12(byte[] a_PackageName, String a_PackagePassword) throws TMConsoleException
    {
        // Reads the package's first entry.
        return retrieveIDCertPKCS12(a_PackageName, a_PackagePassword, null);
    }

    /**
     * Reads a PEM package (certificates, the identity certificate first, and its private key, which
     * the password decrypts when encrypted); a package with no PEM certificate is read as PKCS#12.
     * The alias is the certificate's fingerprint.
     */
    public IDCert retrieveIDCertPEM(byte[] a_PackageName, String a_PackagePassword) throws TMConsoleException
    {
        return call(() ->
        {
            List<X509Certificate> chain = new ArrayList<X509Certificate>();
            PrivateKey key = null;
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // The bytes are read as US-ASCII PEM text, and the parser returns the items in file
            // order.
            try (PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(a_PackageName), StandardCharsets.US_ASCII)))
            {
                // Reads until readObject returns null at the end of the input. Each key branch
                // below overwrites key, so the last key in the file wins. Item types not listed
                // below are ignored.
                for (Object item = parser.readObject(); item != null; item = parser.readObject())
                {
                    // Certificates are collected in file order, so the first certificate in the
                    // file becomes chain[0], the identity certificate.
                    if (item instanceof X509CertificateHolder)
                    {
                        chain.add(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) item));
                    }
                    else if (item instanceof PEMEncryptedKeyPair)
                    {
                        // An OpenSSL-style encrypted key pair is decrypted with the password
                        // through the BC provider, and only its private half is kept. A null
                        // password throws NullPointerException here, which call wraps.
                        key = converter.getKeyPair(((PEMEncryptedKeyPair) item).decryptKeyPair(
                                new JcePEMDecryptorProviderBuilder().setProvider(BC).build(a_PackagePassword.toCharArray()))).getPrivate();
                    }
                    else if (item instanceof PEMKeyPair)
                    {
                        key = converter.getKeyPair((PEMKeyPair) item).getPrivate();
                    }
                    else if (item instanceof PKCS8EncryptedPrivateKeyInfo)
                    {
                        // An encrypted PKCS#8 key is decrypted with the same password.
                        key = converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) item).decryptPrivateKeyInfo(
                                new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(a_PackagePassword.toCharArray())));
                    }
                    else if (item instanceof PrivateKeyInfo)
                    {
                        // An unencrypted PKCS#8 key is converted directly.
                        key = converter.getPrivateKey((PrivateKeyInfo) item);
                    }
                }
            }
            // With no certificate found, the same bytes are tried again as PKCS#12 with the first
            // entry, and any key read here is dropped. Otherwise the null alias makes toIDCert use
            // the leaf's fingerprint. Certificates without any key give an IDCert whose private
            // key is null.
            return chain.isEmpty() ? retrieveIDCertPKCS12(a_PackageName, a_PackagePassword)
                    : toIDCert(null, chain.toArray(new X509Certificate[0]), key);
        });
    }

    /**
     * Adds the IDCert to the identity store its SetName names; without a private key it gets the
     * one kept from generateCSR, and a given signer's chain completes its chain.
     */
    public boolean addIDCert(IDCert a_IDCert, IDCert a_SignerCert) throws TMConsoleException
    {
        // The certificate's public key is the lookup key into m_CSRKeys and matches the stored
        // entry through PublicKey equality.
        PublicKey publicKey = a_IDCert.getX509Certificate().getPublicKey();
        if (a_IDCert.getPrivateKey() == null)
        {
            // When no key was kept for that public key, get returns null and the IDCert goes on
            // without a private key.
            a_IDCert.setPrivateKey(m_CSRKeys.get(publicKey));
        }
        if (a_SignerCert != null)
        {
            // The signer's whole chain is appended after the IDCert's own chain. For example, [id]
            // plus [ca, root] gives [id, ca, root]. Nothing is removed if the two chains overlap.
            a_IDCert.setCertChain(Stream.concat(Arrays.stream(a_IDCert.getCertChain()), Arrays.stream(a_SignerCert.getCertChain()))
                    .toArray(X509Certificate[]::new));
        }
        boolean added = call(() -> m_tmsvcRemoteRequestor.addIDCert(a_IDCert));
        if (added)
        {
            // The kept key is dropped only after a successful add, so a false result leaves it in
            // place for another attempt within this bean's session.
            m_CSRKeys.remove(publicKey);
        }
        return added;
    }

    public boolean makeCertDefault(IDCert a_IDCert) throws TMConsoleException
    {
        return call(() -> m_tmsvcRemoteRequestor.makeIDCertDefault(a_IDCert));
    }

    public boolean removeIDCert(IDCert a_Cert) throws TMConsoleException
    {
        return call(() -> m_tmsvcRemoteRequestor.removeIDCert(a_Cert));
    }

    /**
     * Removes the old certificate and adds the new one as its store's default.
     */
    public boolean replaceIDCert(IDCert a_OldIDCert, IDCert a_IDCert) throws TMConsoleException
    {
        // The && order runs remove, then add, then make default, and stops at the first false. A
        // false from the add leaves the old certificate removed and the new one absent; an
        // exception stops the sequence in the same way.
        return removeIDCert(a_OldIDCert) && addIDCert(a_IDCert, null) && makeCertDefault(a_IDCert);
    }

    /**
     * Replaces the default certificate of the IDCert's store with one the internal CA issues for
     * the IDCert's alias, subject DN, key size and algorithm.
     */
    @Deprecated
    public boolean replaceIDCert(IDCert a_IDCert) throws TMConsoleException
    {
        // The store's current default is found first, so a store without one throws before any key
        // is generated.
        IDCert current = listIdentityCertificates(a_IDCert.getSetName()).stream().filter(IDCert::isDefault).findFirst()
                .orElseThrow(() -> new TMInvalidInputException("No default certificate in " + a_IDCert.getSetName()));
        // No alternative name is requested. The subject DN, key size and algorithm come from
        // a_IDCert; its own key and chain are not used.
        IDCert issued = issue(a_IDCert.getSubjectDN(), null, a_IDCert.getKeySize(), a_IDCert.getKeyAlgorithm());
        // Alias and set name are copied onto the issued certificate, so the add and the
        // make-default in replaceIDCert target a_IDCert's store and alias.
        issued.setAlias(a_IDCert.getAlias());
        issued.setSetName(a_IDCert.getSetName());
        return replaceIDCert(current, issued);
    }

    public String generateCSR(IDCert a_IDCert, IDCert a_SigningCert) throws TMConsoleException
    {
        // The signing certificate is passed on to generateCSRForAdd, which does not read it.
        return generateCSRForAdd(a_IDCert, a_SigningCert);
    }

    /**
     * Makes a key pair of the IDCert's algorithm and size and a PKCS#10 request for its subject DN;
     * the private key is kept for addIDCert. The CA needs nothing from a_CaCert to sign it.
     *
     * @return the request as PEM text
     */
    public String generateCSRForAdd(IDCert a_IdCert, IDCert a_CaCert) throws TMConsoleException
    {
        return call(() ->
        {
            // The key pair uses the IDCert's algorithm name and size. An unknown algorithm throws
            // NoSuchAlgorithmException, which call wraps.
            KeyPair keys = generateKeyPair(a_IdCert.getKeyAlgorithm(), a_IdCert.getKeySize());
            // The pair lives in this stateful bean instance, so addIDCert finds the private key
            // only when it runs in the same session.
            m_CSRKeys.put(keys.getPublic(), keys.getPrivate());
            // Requests made here carry no alternative name.
            return toCSR(a_IdCert.getSubjectDN(), null, keys);
        });
    }

    /**
     * @return the stores whose name or type (purpose) is a_Filter, all for *
     */
    private ArrayList<TSignerStore> getStores(String a_Filter) throws TMConsoleException
    {
        // Fetches the current store list on each call rather than using m_signerStoreList.
        ArrayList<TSignerStore> stores = new ArrayList<TSignerStore>();
        for (TSignerStore store : TMConsoleHelper.getInstance().getSignerStoreList(m_tmsvcRemoteRequestor))
        {
            // Matches the store name or the purpose ID, ignoring case, and * takes every store. A
            // null filter matches nothing, because equals and equalsIgnoreCase return false for
            // null.
            if (ALL_STORES.equals(a_Filter) || store.getRefName().equalsIgnoreCase(a_Filter)
                    || store.getTSignerStorePurpose().getPurposeID().equalsIgnoreCase(a_Filter))
            {
                stores.add(store);
            }
        }
        if (stores.isEmpty())
        {
            // An empty selection is treated as an input error, so callers never receive an empty
            // list.
            throw new TMInvalidInputException("No store matches " + a_Filter);
        }
        return stores;
    }

    private void addToStores(SignerCert a_SignerCert, String a_Filter) throws TMConsoleException
    {
        // Each selected store is passed by name to the three-argument addSignerCerts with * as the
        // type, so all stores are candidates there. Because the name matches one of them, a false
        // result from addSigner never raises an error on this path.
        for (TSignerStore store : getStores(a_Filter))
        {
            addSignerCerts(a_SignerCert, store.getRefName(), ALL_STORES);
        }
    }

    /**
     * @return true when the database names the store among the signer's stores
     */
    private static boolean isInStore(Signercertificates a_Signer, String a_StoreName)
    {
        // The name comparison ignores case, and the store set was loaded eagerly with the signer.
        return a_Signer.getConsolesignerstoreCollection().stream().anyMatch(store -> store.getStoreName().equalsIgnoreCase(a_StoreName));
    }

    private SignerCert toSignerCert(Signercertificates a_Signer) throws TMConsoleException
    {
        // The certificate data is fetched by the row's fingerprint and wrapped as a SignerCertImpl
        // inside call. The row's SCEP CA id and URL are then set on it.
        SignerCertImpl cert = call(() -> new SignerCertImpl(TMDBHelper.getInstance().getSignersCertDataDB(m_EntityManager, a_Signer.getFingerprint())));
        cert.setSCEPCAID(a_Signer.getCaid());
        cert.setSCEPURL(a_Signer.getScepurl());
        return cert;
    }

    /**
     * Has the internal CA sign a new key pair for the subject DN (and DNS alt name, if any).
     */
    private static IDCert issue(String a_SubjectDN, String a_AltName, int a_KeySize, String a_Algorithm) throws TMConsoleException
    {
        return call(() ->
        {
            // A fresh key pair per issued certificate; its private key leaves this method only
            // inside the returned IDCert.
            KeyPair keys = generateKeyPair(a_Algorithm, a_KeySize);
            // The PEM request is encoded as US-ASCII bytes and signed by the internal CA, which
            // returns the resulting chain.
            List<X509Certificate> chain = EjbcaCliClient.signQuantumCSR(toCSR(a_SubjectDN, a_AltName, keys).getBytes(StandardCharsets.US_ASCII));
            if (chain == null)
            {
                // Thrown inside call, so it passes through without being wrapped.
                throw new TMConsoleException("The internal CA did not sign the request for " + a_SubjectDN);
            }
            // toIDCert reads the subject, the key and the fingerprint from chain[0], so the issued
            // certificate has to come first. An empty chain throws there, and call wraps it.
            return toIDCert(null, chain.toArray(new X509Certificate[0]), keys.getPrivate());
        });
    }

    private static KeyPair generateKeyPair(String a_Algorithm, int a_KeySize) throws GeneralSecurityException
    {
        // Uses the first installed provider that supports the algorithm name. initialize(int)
        // applies the size with the default source of randomness.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(a_Algorithm);
        generator.initialize(a_KeySize);
        return generator.generateKeyPair();
    }

    /**
     * @return the PEM PKCS#10 request for the subject DN (and DNS alt name, if any) signed with the keys
     */
    private static String toCSR(String a_SubjectDN, String a_AltName, KeyPair a_Keys) throws Exception
    {
        // X500Principal parses the subject DN string and throws IllegalArgumentException on a
        // malformed DN.
        PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(new X500Principal(a_SubjectDN), a_Keys.getPublic());
        if (a_AltName != null)
        {
            // The alternative name goes in as a single non-critical DNS name inside a PKCS#9
            // extension-request attribute.
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, new Extensions(new Extension(Extension.subjectAlternativeName,
                    false, new GeneralNames(new GeneralName(GeneralName.dNSName, a_AltName)).getEncoded())));
        }
        // The signature algorithm follows the key: RSA gives SHA256withRSA, EC gives
        // SHA256withECDSA, and any other name is appended as it is, so DSA gives SHA256withDSA.
        String algorithm = a_Keys.getPublic().getAlgorithm();
        StringWriter pem = new StringWriter();
        // Closing the writer flushes the PEM text into the StringWriter before pem.toString reads
        // it.
        try (JcaPEMWriter writer = new JcaPEMWriter(pem))
        {
            writer.writeObject(builder.build(
                    new JcaContentSignerBuilder("SHA256with" + ("EC".equals(algorithm) ? "ECDSA" : algorithm)).build(a_Keys.getPrivate())));
        }
        return pem.toString();
    }

    /**
     * @param a_Alias the alias, null for the certificate's fingerprint
     */
    private static IDCert toIDCert(String a_Alias, X509Certificate[] a_Chain, PrivateKey a_Key)
    {
        // chain[0] is treated as the end-entity certificate; its public key, subject and
        // fingerprint describe the IDCert.
        PublicKey key = a_Chain[0].getPublicKey();
        IDCert idCert = new IDCert();
        // A null alias falls back to the fingerprint that SignerCertImpl computes for chain[0].
        idCert.setAlias(a_Alias != null ? a_Alias : new SignerCertImpl(a_Chain[0]).getCAFingerPrint());
        idCert.setCertChain(a_Chain);
        idCert.setPrivateKey(a_Key);
        // getName gives the RFC 2253 string form of the subject.
        idCert.setSubjectDN(a_Chain[0].getSubjectX500Principal().getName());
        idCert.setKeyAlgorithm(key.getAlgorithm());
        // The size is the RSA modulus length in bits, for example 2048. It is 0 for any key that
        // is not an RSA key, such as an EC key.
        idCert.setKeySize(key instanceof RSAKey ? ((RSAKey) key).getModulus().bitLength() : 0);
        return idCert;
    }
}
