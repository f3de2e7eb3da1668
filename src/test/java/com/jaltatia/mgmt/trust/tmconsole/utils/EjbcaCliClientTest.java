/*
 * Exercises the CA client's entry points against a state file that starts out absent. @BeforeAll
 * points ejbca.stub.state at a new temporary file and calls processCRD twice with a null path,
 * keeping both result lists so that one test can compare the creating run with the run that finds
 * everything already there. The other tests reuse the CA those runs set up to store SCEP passwords
 * and to sign CSRs, some of them from several threads at once. Helpers build the expected message
 * lists, build PEM requests and measure validity periods.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EjbcaCliClientTest
{
    /**
     * Some expected messages span two lines joined with the platform separator.
     */
    private static final String NL = System.getProperty("line.separator");
    /**
     * Order matters: lines() builds the expected list in this order, and list equality is
     * order-sensitive.
     */
    private static final List<String> PROFILES = List.of("TM_TLS_CERT_PROFILE", "EXTERNAL_CSR_CERT_PROFILE");
    private static final List<String> USERS = List.of("INBOUND_OUTBOUND_TLS", "INBOUND_TLS", "OUTBOUND_TLS",
            "EXTERNAL_CSR_PROFILE");

    private static List<?> s_FirstRun;
    private static List<?> s_SecondRun;

    @BeforeAll
    static void initializeCA() throws Exception
    {
        System.setProperty("ejbca.stub.state", Files.createTempDirectory("ejbca").resolve("state.ser").toString());
        s_FirstRun = EjbcaCliClient.processCRD(null);
        // The second run sees the state the first one stored, so it reports existing objects
        // instead of creating them.
        s_SecondRun = EjbcaCliClient.processCRD(null);
    }

    @Test
    void processCrdCreatesAllAndASecondRunFindsThem() throws Exception
    {
        // The first CA message starts with a line separator, so the first element begins with NL.
        assertEquals(lines(NL + "Success: Created CA ->TMInternalCA",
                "Success: Created CA Profile ->%s", "Success: Created End Entity Profile ->%s",
                "Success: Created User ->%s", "Success"), s_FirstRun);
        // The service message becomes "Failure : Created Default Service ->Default CRL Updater",
        // with the space before the colon.
        assertEquals(lines("Active CA rename not required TMInternalCA" + NL
                + "Success: CA Already Exists. Modified CA ->TMInternalCA",
                "Success: Updated CA Profile ->%s", "End Entity Profile ->%s<-is already initialized",
                "User ->%s<- is already initialized", "Failure "), s_SecondRun);

        Path orphan = Files.createTempFile("crd", ".xml");
        // A certificate profile naming a CA that does not exist.
        Files.writeString(orphan, "<CRD xmlns=\"urn:jaltatia:trust:crd\"><CRDTM><CERTIFICATEPROFILE><CertProfName>ORPHAN</CertProfName>"
                + "<CertProfAvailableCA>NO_SUCH_CA</CertProfAvailableCA></CERTIFICATEPROFILE></CRDTM></CRD>");
        assertThrows(TMConsoleException.class, () -> EjbcaCliClient.processCRD(orphan.toString()));
    }

    @Test
    void internalScepPasswordIsTheOneSetForTheUser() throws Exception
    {
        EjbcaCliClient client = EjbcaCliClient.createInstance();
        // Before any set, the user already has a random 12 to 16 character alphanumeric password.
        assertTrue(client.getSCEPInternalEnrollmentPassword("INBOUND_TLS").matches("[A-Za-z0-9]{12,16}"));
        client.setUserInternalSCEPSecurityConfiguration("INBOUND_TLS", "Internal123");
        assertEquals("Internal123", client.getSCEPInternalEnrollmentPassword("INBOUND_TLS"));
        // An unknown user yields null, not an exception.
        assertNull(client.getSCEPInternalEnrollmentPassword("NO_SUCH_USER"));
    }

    @Test
    void externalScepConfigurationIsReadBackWithItsTimeRemaining() throws Exception
    {
        EjbcaCliClient client = EjbcaCliClient.createInstance();
        SCEPSecurityConfiguration config = new SCEPSecurityConfiguration("OUTBOUND_TLS");
        config.setExternalScepPassword("External456");
        config.setExternalScepPasswordTimeRemaining(3600);
        config.setExternalScepRemainingEnrollments(5);
        config.setSmgrUserName("admin");
        config.setPasswordChangeTimestamp(1234L);
        client.setExternalSCEPSecurityConfiguration(config);

        SCEPSecurityConfiguration read = client.getSCEPSecurityConfiguration("OUTBOUND_TLS", true);
        assertEquals("External456", read.getExternalScepPassword());
        // The time remaining is counted down from 3600, so it is read back at most 3600 and within
        // ten seconds of it.
        assertTrue(read.getExternalScepPasswordTimeRemaining() > 3590
                && read.getExternalScepPasswordTimeRemaining() <= 3600);
        assertEquals("admin", read.getSmgrUserName());
        assertEquals(1234L, read.getPasswordChangeTimestamp());
        // With the flag false, the external password is not filled in.
        assertNull(client.getSCEPSecurityConfiguration("OUTBOUND_TLS", false).getExternalScepPassword());
    }

    @Test
    void signQuantumCsrCertifiesTheRequestKeyUnderItsProfileAndRefusesABadSignature() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair device = generator.generateKeyPair();

        List<X509Certificate> certs =
                EjbcaCliClient.signQuantumCSR(csr(device.getPublic(), device.getPrivate(), "device1", "device1.example"));
        assertEquals(2, certs.size());
        X509Certificate cert = certs.get(0);
        X509Certificate ca = certs.get(1);
        // The certificate carries the request's own public key.
        assertEquals(device.getPublic(), cert.getPublicKey());
        assertEquals("CN=device1,O=Northwind", name(cert.getSubjectX500Principal()));
        assertEquals(List.of(List.of(GeneralName.dNSName, "device1.example")),
                new ArrayList<>(cert.getSubjectAlternativeNames()));
        assertEquals("CN=Northwind TM Internal CA,O=Northwind,C=US", name(ca.getSubjectX500Principal()));
        assertEquals(ca.getSubjectX500Principal(), cert.getIssuerX500Principal());
        // The leaf verifies under the CA key, and the CA verifies under its own key, so the chain
        // is complete.
        cert.verify(ca.getPublicKey());
        ca.verify(ca.getPublicKey());
        assertEquals(365, days(cert), "the profile's validity, kept by the second processCRD");
        assertEquals(3650, days(ca));

        PrivateKey otherKey = generator.generateKeyPair().getPrivate();
        // A request whose signature was made with a different key gets null instead of a chain.
        assertNull(EjbcaCliClient.signQuantumCSR(csr(device.getPublic(), otherKey, "device1", null)));

        // requests signed at the same time each get their own subject
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<String>> subjects = new ArrayList<>();
        for (int i = 0; i < 20; i++)
        {
            byte[] request = csr(device.getPublic(), device.getPrivate(), "device" + i, null);
            subjects.add(pool.submit(() -> name(EjbcaCliClient.signQuantumCSR(request).get(0).getSubjectX500Principal())));
        }
        for (int i = 0; i < 20; i++)
        {
            assertEquals("CN=device" + i + ",O=Northwind", subjects.get(i).get());
        }
        pool.shutdown();
    }

    /**
     * @return processCRD's lines: the CA's, one per profile, two per user, the service's
     */
    private static List<String> lines(String a_CA, String a_Profile, String a_EndEntityProfile, String a_User,
            String a_Service)
    {
        // With 2 profiles and 4 users this yields 1 + 2 + 8 + 1 = 12 elements, and the initial CRL
        // message shares the CA's element.
        List<String> lines = new ArrayList<>();
        lines.add(a_CA + NL + "Success: Created Initial CRL ->TMInternalCA");
        PROFILES.forEach(profile -> lines.add(String.format(a_Profile, profile)));
        USERS.forEach(user -> lines.addAll(List.of(String.format(a_EndEntityProfile, user),
                String.format(a_User, user))));
        lines.add(a_Service + ": Created Default Service ->Default CRL Updater");
        return lines;
    }

    private static String name(X500Principal a_Name)
    {
        // Bouncy Castle prints the RDNs in encoded order, so "CN=…,O=…" comes back in the order it
        // was built.
        return X500Name.getInstance(a_Name.getEncoded()).toString();
    }

    private static long days(X509Certificate a_Cert)
    {
        // Whole days, truncated, from notBefore to notAfter.
        return TimeUnit.MILLISECONDS.toDays(a_Cert.getNotAfter().getTime() - a_Cert.getNotBefore().getTime());
    }

    /**
     * @return a PEM PKCS#10 request for the key and CN, signed with a_SignKey, asking for the DNS
     *         name if one is given
     */
    private static byte[] csr(PublicKey a_Key, PrivateKey a_SignKey, String a_CN, String a_DnsName) throws Exception
    {
        PKCS10CertificationRequestBuilder request =
                new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=" + a_CN + ",O=Northwind"), a_Key);
        // The extension request attribute is added only when a DNS name is given.
        if (a_DnsName != null)
        {
            GeneralNames names = new GeneralNames(new GeneralName(GeneralName.dNSName, a_DnsName));
            request.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
                    new Extensions(new Extension(Extension.subjectAlternativeName, false, names.getEncoded())));
        }
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem))
        {
            // Signing with a_SignKey rather than the key's own pair lets a caller build a request
            // whose signature does not verify.
            writer.writeObject(request.build(new JcaContentSignerBuilder("SHA256withRSA").build(a_SignKey)));
        }
        return pem.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
