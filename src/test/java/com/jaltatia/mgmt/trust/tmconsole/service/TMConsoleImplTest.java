/*
 * Drives the trust-management console end to end through one remote stateful session bean found by
 * its JNDI name. A single @BeforeAll builds a temporary TM home from the sample trust.properties,
 * points the CA state property into the same temporary directory, installs the CA once and opens
 * the console on a fixed SDP. Every test reuses that bean, so whatever one test stores is still
 * there for the next. Apart from the all-stores calls, the trust test works on the SIP and WAS
 * trust stores, the identity test on SIP_IDS and the CA test on WAS_IDS. Helpers build SDPs,
 * enrollment passwords, RSA key pairs and self-signed certificates.
 */
package com.jaltatia.mgmt.trust.tmconsole.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.mgmt.trust.tmclient.IDCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCertImpl;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.tmconsole.utils.CertificateData;
import com.jaltatia.mgmt.trust.tmconsole.utils.EjbcaCliClient;
import com.jaltatia.mgmt.trust.tmconsole.utils.EnrollmentPassword;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMResponse;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMSdp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.naming.InitialContext;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TMConsoleImpl reached through its ejb: name as the programs reach it, on a copy of the sample TM
 * home and a fresh EJBCA stand-in state.
 */
class TMConsoleImplTest
{
    /**
     * Set names passed to the console; the trust stores and identity stores are kept apart by
     * these names.
     */
    private static final String SIP = "SIP_TRUST_STORE";
    private static final String WAS = "WAS_TRUST_STORE";
    private static final String SIP_IDS = "SIP_IDENTITY_STORE";
    private static final String WAS_IDS = "WAS_IDENTITY_STORE";
    /**
     * Protects the in-memory PKCS12 and the encrypted PEM key, and must equal the "changeit"
     * strings later handed to the retrieve calls, or decryption there fails.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static TMConsole s_Console;
    /**
     * The first install's result, kept so caIsInstalledAndSignsRequests can check the create
     * messages after later installs have run.
     */
    private static TMResponse s_Install;

    @BeforeAll
    static void lookUpInstallAndOpen(@TempDir Path a_Dir) throws Exception
    {
        // Set before installEjbca, so the install runs against a state file that starts out absent
        // in this class's temporary directory.
        System.setProperty("ejbca.stub.state", a_Dir.resolve("ejbca.ser").toString());
        Files.createDirectory(a_Dir.resolve("tmhome"));
        Files.copy(Paths.get("stubs/tmhome/trust.properties"), a_Dir.resolve("tmhome/trust.properties"));
        // The home property names the copy, not stubs/tmhome, so the checked-in sample is never
        // the directory the console is pointed at.
        System.setProperty("jaltatia.tm.home.dir", a_Dir.resolve("tmhome").toString());
        Hashtable<String, String> env = new Hashtable<String, String>();
        // Makes the ejb: URL scheme resolvable through the JBoss EJB client naming package.
        env.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
        // The name reads application/module/bean!interface, and the ?stateful suffix asks for a
        // stateful proxy, so successive calls reach the same bean instance.
        s_Console = (TMConsole) new InitialContext(env).lookup(
                "ejb:tm-console/tm-console-ejb/TMConsoleImpl!com.jaltatia.mgmt.trust.tmconsole.service.TMConsole?stateful");
        // A null password on this first install; the CA test later shows that a second install
        // with a given password sets the internal SCEP password.
        s_Install = s_Console.installEjbca(null);
        // Opens the console on the SDP that update later reuses in the trust test.
        s_Console.getInstance(sdp("127.0.0.1:8443"));
    }

    @Test
    void scepPasswordsAreSavedReadAndRenewedWhenExpired() throws Exception
    {
        // The internal password is read back exactly as saved.
        s_Console.saveInternalEnrollmentPassword("Internal1234");
        assertEquals("Internal1234", s_Console.getScepEnrollomentInternalPassword());

        String generated = s_Console.generateEnrollmentPassword();
        // The generated password must be 12 to 16 ASCII letters or digits; the password is the
        // failure message.
        assertTrue(generated.matches("[A-Za-z0-9]{12,16}"), generated);
        s_Console.saveEnrollmentPassword(password(generated, 3600));
        EnrollmentPassword saved = s_Console.getExistingEnrollmentPasswordDetails();
        assertEquals(generated, saved.getExternalScepPassword());
        assertEquals("smgr", saved.getSmgrUserName());
        // Saved with 3600 seconds; more than 3500 left allows for time spent between the save and
        // the read.
        assertTrue(saved.getExternalScepPasswordTimeRemaining() > 3500);

        // A password with time left must survive the check unchanged.
        s_Console.checkAndSetValidEnrollmentPassword();
        assertEquals(generated, s_Console.getExistingEnrollmentPasswordDetails().getExternalScepPassword());

        // Zero seconds left marks the password as expired, so the check below must replace it.
        s_Console.saveEnrollmentPassword(password(generated, 0));
        s_Console.checkAndSetValidEnrollmentPassword();
        EnrollmentPassword renewed = s_Console.getExistingEnrollmentPasswordDetails();
        assertNotEquals(generated, renewed.getExternalScepPassword());
        // The replacement gets the default lifetime; 60 seconds of slack cover the time the calls
        // take.
        assertTrue(renewed.getExternalScepPasswordTimeRemaining() > EjbcaCliClient.DEFAULT_EXTERNAL_SCEP_ENROLLMENT_PASSWORD_EXPIRE_TIME - 60);
    }

    @Test
    void caIsInstalledAndSignsRequests() throws Exception
    {
        assertTrue(s_Install.isM_operationsucess());
        // The list holds one message per step; the create line for INBOUND_TLS proves the first
        // install built the users.
        assertTrue(((List<?>) s_Install.getM_returnObject()).contains("Success: Created User ->INBOUND_TLS"), s_Install.toString());
        TMResponse again = s_Console.installEjbca("Given1234");
        // The second install finds the users present, yet its password still becomes the internal
        // SCEP password.
        assertTrue(((List<?>) again.getM_returnObject()).contains("User ->INBOUND_TLS<- is already initialized"), again.toString());
        assertEquals("Given1234", s_Console.getScepEnrollomentInternalPassword());

        IDCert request = new IDCert();
        request.setSubjectDN("CN=csr.example,O=Northwind");
        request.setKeySize(2048);
        request.setKeyAlgorithm("RSA");
        // With a null second argument, generateCSR must still return a PEM certificate request.
        String csr = s_Console.generateCSR(request, null);
        assertTrue(csr.startsWith("-----BEGIN CERTIFICATE REQUEST-----"), csr);
        List<X509Certificate> chain = s_Console.signQuantumCSR(csr.getBytes(StandardCharsets.US_ASCII));
        assertTrue(chain.get(0).getSubjectX500Principal().getName().contains("CN=csr.example"));
        // The chain comes back leaf first and with more than one certificate, so the issuing CA is
        // included.
        assertTrue(chain.size() > 1);

        request.setCertChain(chain.toArray(new X509Certificate[0]));
        request.setAlias("csr");
        request.setSetName(WAS_IDS);
        assertTrue(s_Console.addIDCert(request, null));
        IDCert listed = s_Console.retrieveIDCertInformation(WAS_IDS, "csr");
        // Same modulus means the store holds, under "csr", the private key generateCSR made for
        // this request.
        assertMatches(chain.get(0), listed.getPrivateKey());
        PKCS10CertificationRequest renewalRequest = (PKCS10CertificationRequest) new PEMParser(new StringReader(s_Console.generateCSR(listed, null))).readObject();
        // A CSR regenerated from the stored entry must carry the same subject, compared in
        // X500Principal's RFC 2253 form.
        assertEquals(listed.getSubjectDN(), new X500Principal(renewalRequest.getSubject().getEncoded()).getName());

        CertificateData data = new CertificateData();
        data.setCommonName("issued.example");
        data.setOrganization("Northwind");
        data.setKeySize("2048");
        data.setKeyAlgorithm("RSA");
        IDCert issued = s_Console.issueInternalCASignedCert(data);
        // The common name becomes the alias of the issued certificate.
        assertEquals("issued.example", issued.getAlias());
        assertTrue(issued.getSubjectDN().contains("CN=issued.example"));
        assertMatches(issued.getX509Certificate(), issued.getPrivateKey());

        // "csr" is made default first, so the single-argument replace has a default entry to take
        // over.
        s_Console.makeCertDefault(request);
        IDCert renewal = new IDCert();
        renewal.setAlias("renewed");
        renewal.setSetName(WAS_IDS);
        renewal.setSubjectDN("CN=renewed.example");
        renewal.setKeySize(2048);
        renewal.setKeyAlgorithm("RSA");
        assertTrue(s_Console.replaceIDCert(renewal));
        List<IDCert> left = s_Console.listIdentityCertificates(WAS_IDS);
        // After the replace, "renewed" is the only alias in WAS_IDS and it carries the default
        // flag, so "csr" was removed and "issued.example" was never added there.
        assertEquals(List.of("renewed"), left.stream().map(IDCert::getAlias).collect(Collectors.toList()));
        assertTrue(left.get(0).isDefault());
    }

    @Test
    void getInstanceRefusesBadSdpsAndListsStoreTypes() throws Exception
    {
        // A missing URL and a port above 65535 (70000) are both refused as invalid input.
        assertThrows(TMInvalidInputException.class, () -> s_Console.getInstance(sdp(null)));
        assertThrows(TMInvalidInputException.class, () -> s_Console.getInstance(sdp("127.0.0.1:70000")));
        // The store types come back in this exact order.
        assertArrayEquals(new String[] { "SIP", "WebSphere", "OOBM" }, s_Console.listStoreType());
    }

    @Test
    void trustedCertificatesAreAddedListedRetrievedAndDeleted() throws Exception
    {
        SignerCertImpl one = new SignerCertImpl(selfSigned("CN=Trusted One", keys()));
        SignerCertImpl two = new SignerCertImpl(selfSigned("CN=Trusted Two", keys()));
        s_Console.addSignerCerts(one, SIP, "SIP");
        // The second add of the same certificate must not create a second entry, as the count
        // below shows.
        s_Console.addSignerCerts(one, SIP, "SIP");
        assertEquals(1, trusted(SIP).stream().filter(one::equals).count());
        assertFalse(trusted(WAS).contains(one));
        // Adding to WAS while naming the SIP store type is refused.
        assertThrows(TMInvalidInputException.class, () -> s_Console.addSignerCerts(one, WAS, "SIP"));

        Map<String, List<SignerCert>> all = s_Console.addSignerCertsAllStores(two);
        // The all-stores add reports one entry per trust store, three in all, and each list
        // contains the new certificate.
        assertEquals(3, all.size());
        all.values().forEach(certs -> assertTrue(certs.contains(two)));
        // With "*" the listing spans every store, while the WAS listing still lacks one, which was
        // only added to SIP.
        assertTrue(s_Console.listExistingSignerCerts("*").containsAll(List.of(one, two)));
        assertFalse(s_Console.listExistingSignerCerts(WAS).contains(one));
        assertEquals(Set.of(one, two), s_Console.listUniqueExistingSignerCerts("*"));

        // Copies a certificate already held elsewhere into WAS, found by its CA fingerprint.
        s_Console.addSignerCertsExisting(WAS, one.getCAFingerPrint());
        assertTrue(trusted(WAS).contains(one));

        HashMap<String, ArrayList<String>> delete = new HashMap<String, ArrayList<String>>();
        delete.put(SIP, new ArrayList<String>(List.of(one.getAlias())));
        // Deletion takes store name to aliases and returns the remaining certificates per store.
        assertFalse(s_Console.deleteSignerCert(delete).get(SIP).contains(one));
        // A second delete of an alias that is already gone is refused.
        assertThrows(TMInvalidInputException.class, () -> s_Console.deleteSignerCert(SIP, List.of(one.getAlias())));
        // The test expects update on the opening SDP to put one back into SIP.
        assertTrue(s_Console.update(sdp("127.0.0.1:8443")));
        assertTrue(trusted(SIP).contains(one));

        KeyPair keys = keys();
        X509Certificate server = selfSigned("CN=127.0.0.1", keys);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), PASSWORD, new Certificate[] { server });
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        // Port 0 takes a free ephemeral port on the loopback address, with a backlog of one
        // connection.
        try (SSLServerSocket listener = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // Accepts a single connection and completes the handshake, so the console can read the
            // presented certificate; the exception from the client closing is ignored.
            Thread thread = new Thread(() ->
            {
                try (SSLSocket socket = (SSLSocket) listener.accept())
                {
                    socket.startHandshake();
                }
                catch (IOException ex)
                {
                    // the client closes after the handshake
                }
            });
            // A daemon thread cannot keep the JVM alive if no client ever connects.
            thread.setDaemon(true);
            thread.start();
            // The retrieved list must be exactly the one server certificate, found through the
            // port the listener actually bound.
            assertEquals(List.of(new SignerCertImpl(server)), s_Console.retrieveSignerCertTLS("127.0.0.1", String.valueOf(listener.getLocalPort())));
        }
    }

    @Test
    void identityCertificatesAreReadAddedMadeDefaultReplacedAndRemoved() throws Exception
    {
        KeyPair p12Keys = keys();
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("id-p12", p12Keys.getPrivate(), PASSWORD, new Certificate[] { selfSigned("CN=p12.example", p12Keys) });
        ByteArrayOutputStream p12Bytes = new ByteArrayOutputStream();
        p12.store(p12Bytes, PASSWORD);
        // The alias comes from the keystore entry name, and the key size from the 2048-bit RSA
        // key.
        IDCert fromP12 = s_Console.retrieveIDCertPKCS12(p12Bytes.toByteArray(), "changeit");
        assertEquals("id-p12", fromP12.getAlias());
        assertEquals("CN=p12.example", fromP12.getSubjectDN());
        assertEquals(2048, fromP12.getKeySize());
        assertMatches(fromP12.getX509Certificate(), fromP12.getPrivateKey());

        KeyPair pemKeys = keys();
        X509Certificate pemCert = selfSigned("CN=pem.example", pemKeys);
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem))
        {
            writer.writeObject(pemCert);
            // The key is written after the certificate and encrypted with AES-128-CBC under the
            // shared test password.
            writer.writeObject(pemKeys.getPrivate(), new JcePEMEncryptorBuilder("AES-128-CBC").setProvider(new BouncyCastleProvider()).build(PASSWORD));
        }
        IDCert fromPem = s_Console.retrieveIDCertPEM(pem.toString().getBytes(StandardCharsets.US_ASCII), "changeit");
        assertEquals(pemCert, fromPem.getX509Certificate());
        // Equal encoded bytes show the PEM key was decrypted back to the original key.
        assertArrayEquals(pemKeys.getPrivate().getEncoded(), fromPem.getPrivateKey().getEncoded());

        fromP12.setSetName(SIP_IDS);
        fromPem.setSetName(SIP_IDS);
        assertTrue(s_Console.addIDCert(fromP12, null));
        // The default flag set here is read back through retrieveIDCertInformation.
        assertTrue(s_Console.makeCertDefault(fromP12));
        assertTrue(s_Console.retrieveIDCertInformation(SIP_IDS, "id-p12").isDefault());
        // The two-argument replace swaps the PKCS12 entry for the PEM one, and the listing shows
        // the default flag moves with it.
        assertTrue(s_Console.replaceIDCert(fromP12, fromPem));
        List<IDCert> listed = s_Console.listIdentityCertificates(SIP_IDS);
        assertEquals(1, listed.size());
        assertEquals(pemCert, listed.get(0).getX509Certificate());
        assertTrue(listed.get(0).isDefault());
        assertTrue(s_Console.removeIDCert(fromPem));
        // Removing the last entry leaves the identity set empty.
        assertTrue(s_Console.listIdentityCertificates(SIP_IDS).isEmpty());
    }

    /**
     * Only the URL is set; getInstance and update judge the SDP by it.
     */
    private static TMSdp sdp(String a_URL)
    {
        TMSdp sdp = new TMSdp();
        sdp.setSDP_URL(a_URL);
        return sdp;
    }

    /**
     * The user name is always "smgr", which the SCEP test reads back.
     */
    private static EnrollmentPassword password(String a_Password, long a_Seconds)
    {
        EnrollmentPassword password = new EnrollmentPassword();
        password.setExternalScepPassword(a_Password);
        password.setExternalScepPasswordTimeRemaining(a_Seconds);
        password.setSmgrUserName("smgr");
        return password;
    }

    private static List<SignerCert> trusted(String a_Store) throws Exception
    {
        // listTrustedCertificates answers with a map keyed by store, and this takes that store's
        // list.
        return s_Console.listTrustedCertificates(a_Store).get(a_Store);
    }

    private static void assertMatches(X509Certificate a_Cert, PrivateKey a_Key)
    {
        // Key and certificate match when the RSA moduli are equal; any non-RSA key would fail the
        // cast.
        assertEquals(((RSAKey) a_Cert.getPublicKey()).getModulus(), ((RSAKey) a_Key).getModulus());
    }

    private static KeyPair keys() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Issuer and subject are the same name, so each certificate signs itself with its own key.
     */
    private static X509Certificate selfSigned(String a_DN, KeyPair a_Keys) throws Exception
    {
        X500Name name = new X500Name(a_DN);
        // nanoTime makes serials differ between certificates made in one run; validity starts a
        // minute in the past so the certificate is valid at once, and lasts 86400000 ms, one day.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name, a_Keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(a_Keys.getPrivate())));
    }
}
