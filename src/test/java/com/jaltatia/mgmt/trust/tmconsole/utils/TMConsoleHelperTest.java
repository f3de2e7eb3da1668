/*
 * Exercises TMConsoleHelper against a TMServiceRequestLocal built on a trust.properties that is
 * written fresh into a per-test temporary directory before each test, with the "tm-console"
 * persistence unit for the database side. Signer stores and their purposes come from the
 * signerStores lines. addSigner is checked to update both the store, as seen through a second
 * client, and the database rows. Identity certificates are added through the requestor and read
 * back with their keys. Other tests cover failures reaching the caller, the EJBCA address read
 * through jaltatia.tm.home.dir, and SDP URL splitting and port checks.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.mgmt.trust.data.TSignerStore;
import com.jaltatia.mgmt.trust.tmclient.IDCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCertImpl;
import com.jaltatia.mgmt.trust.tmclient.remote.TMServiceRequestLocal;
import com.jaltatia.mgmt.trust.tmclient.remote.TMServiceRequestRemote;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleRuntimeException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.tmconsole.persistence.Signercertificates;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TMConsoleHelperTest
{
    private final TMConsoleHelper m_Helper = TMConsoleHelper.getInstance();
    /**
     * Not static, so each test gets a new directory and starts from only the lines written below.
     */
    @TempDir
    Path m_Home;
    private Path m_Props;
    private TMServiceRequestRemote m_Requestor;

    @BeforeEach
    void makeTMHome() throws Exception
    {
        m_Props = m_Home.resolve("trust.properties");
        // Stores are listed in this order; SIP_TRUST gets a purpose id and description, WAS_TRUST
        // only an id, and ejbcaIP serves the address test.
        Files.write(m_Props, List.of("signerStores=SIP_TRUST,WAS_TRUST", "signerStore.SIP_TRUST.purposeId=SIP",
            "signerStore.SIP_TRUST.purposeDescription=SIP CAs", "signerStore.WAS_TRUST.purposeId=WebSphere",
            "identityStores=SIP_ID", "ejbcaIP=10.0.0.1"));
        m_Requestor = new TMServiceRequestLocal(m_Props.toString());
    }

    private static KeyPair keys() throws Exception
    {
        // Uses the provider's default EC parameters; a new pair per certificate gives each
        // certificate its own fingerprint.
        return KeyPairGenerator.getInstance("EC").generateKeyPair();
    }

    private static X509Certificate certificate(KeyPair a_Keys, String a_DN) throws Exception
    {
        X500Name name = new X500Name(a_DN);
        // Self-signed: the name is both issuer and subject, serial 1, valid for 86400000 ms, which
        // is 24 hours.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
            new Date(System.currentTimeMillis() + 86400000L), name, a_Keys.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withECDSA").build(a_Keys.getPrivate())));
    }

    @Test
    void addSignerKeepsStoreAndDatabaseInStep() throws Exception
    {
        // Order follows the signerStores line, so index 0 is SIP_TRUST and index 1 is WAS_TRUST.
        ArrayList<TSignerStore> stores = m_Helper.getSignerStoreList(m_Requestor);
        assertEquals("SIP_TRUST", stores.get(0).getRefName());
        assertEquals("SIP CAs", stores.get(0).getTSignerStorePurpose().getPurposeDescription());
        assertEquals("WebSphere", stores.get(1).getTSignerStorePurpose().getPurposeID());
        assertTrue(m_Helper.getSignerCertList(m_Requestor, stores.get(0)).isEmpty());

        SignerCertImpl cert = new SignerCertImpl(certificate(keys(), "CN=Root CA"));
        // Set before the add and read back as "7" through a new client, which shows the CA id is
        // stored with the certificate.
        cert.setSCEPCAID("7");
        EntityManager em = Persistence.createEntityManagerFactory("tm-console").createEntityManager();
        // the same certificate twice to one store (name matched ignoring case and blanks; the
        // second time it is there already), then to another store and to an unknown one
        SignerCertImpl other = new SignerCertImpl(certificate(keys(), "CN=Other CA"));
        for (String store : new String[] { " sip_trust ", "SIP_TRUST", "WAS_TRUST", "NONE" })
        {
            em.getTransaction().begin();
            // The expected value is true only for " sip_trust " and "WAS_TRUST"; "SIP_TRUST" finds
            // the certificate present and "NONE" matches no store, so both give false.
            assertEquals(store.startsWith(" ") || store.equals("WAS_TRUST"), m_Helper.addSigner(em, m_Requestor, stores, cert, store));
            em.getTransaction().commit();
        }
        em.getTransaction().begin();
        assertTrue(m_Helper.addSigner(em, m_Requestor, stores, other, "WAS_TRUST"));
        em.getTransaction().commit();
        // the database keeps a store's name as the first add gave it
        TMDBHelper db = TMDBHelper.getInstance();
        // Looking up "sip_trust" returns just the one certificate added there.
        assertEquals(List.of(cert.getCAFingerPrint()), db.getSignersDB(em, "sip_trust").stream().map(Signercertificates::getFingerprint).collect(Collectors.toList()));
        assertEquals(2, db.getSignersDB(em, "WAS_TRUST").size());
        // "*" gives 2, not 1 + 2: the certificate in both stores is counted once.
        assertEquals(2, db.getSignersDB(em, "*").size());

        // a new client over the same TM home sees the certificate
        ArrayList<SignerCert> inStore = m_Helper.getSignerCertList(new TMServiceRequestLocal(m_Props.toString()), stores.get(0));
        assertEquals(1, inStore.size());
        assertEquals(cert.getCAFingerPrint(), inStore.get(0).getCAFingerPrint());
        assertEquals("7", inStore.get(0).getSCEPCAID());
        // WAS_TRUST holds both the shared certificate and the second one.
        assertEquals(2, m_Helper.getSignerCertList(m_Requestor, stores.get(1)).size());
        // Two store rows, so the unknown "NONE" created none.
        assertEquals(2L, em.createQuery("select count(s) from Consolesignerstore s").getSingleResult());
    }

    @Test
    void listsIdentityCertificatesWithTheirKeys() throws Exception
    {
        // One key pair serves both aliases, so each listed private key must encode the same as it.
        KeyPair keys = keys();
        for (String alias : new String[] { "tls", "sip" })
        {
            IDCert idCert = new IDCert();
            idCert.setAlias(alias);
            idCert.setSetName("SIP_ID");
            idCert.setCertChain(new X509Certificate[] { certificate(keys, "CN=" + alias) });
            idCert.setPrivateKey(keys.getPrivate());
            assertTrue(m_Requestor.addIDCert(idCert));
            // Each new certificate is made default in turn; only the last, "sip", stays default,
            // as checked below.
            assertTrue(m_Requestor.makeIDCertDefault(idCert));
        }

        ArrayList<IDCert> idCerts = m_Helper.getIdentityCertList(m_Requestor);
        assertEquals(2, idCerts.size());
        for (IDCert idCert : idCerts)
        {
            assertEquals("CN=" + idCert.getAlias(), idCert.getSubjectDN());
            assertArrayEquals(keys.getPrivate().getEncoded(), idCert.getPrivateKey().getEncoded());
            assertEquals(idCert.getAlias().equals("sip"), idCert.isDefault());
        }
    }

    @Test
    void clientFailuresReachTheCaller() throws Exception
    {
        // A null requestor gives the checked TMConsoleException.
        assertThrows(TMConsoleException.class, () -> m_Helper.getSignerStoreList(null));
        // Deleting the file the requestor reads makes both list calls fail with
        // TMConsoleRuntimeException.
        Files.delete(m_Props);
        assertThrows(TMConsoleRuntimeException.class, () -> m_Helper.getSignerStoreList(m_Requestor));
        assertThrows(TMConsoleRuntimeException.class, () -> m_Helper.getIdentityCertList(m_Requestor));
    }

    @Test
    void ejbcaAddressFromTrustPropertiesForHttpAndHttps() throws Exception
    {
        // This JVM-wide property points the helper at the temporary home and stays set for later
        // tests in the same JVM.
        System.setProperty("jaltatia.tm.home.dir", m_Home.toString());
        Files.write(m_Props, List.of("ejbcaHttpPort=8080"), StandardOpenOption.APPEND);
        assertEquals(Map.of("ejbcaIP", "http://10.0.0.1", "ejbcaHttpPort", "8080"), m_Helper.getEJBCAIPAndPortInfo());
        Files.write(m_Props, List.of("ejbcaHttpsPort=8443"), StandardOpenOption.APPEND);
        // Once an HTTPS port is also present it wins: the map holds the bare address and only the
        // HTTPS port.
        assertEquals(Map.of("ejbcaIP", "10.0.0.1", "ejbcaHttpsPort", "8443"), m_Helper.getEJBCAIPAndPortInfo());
    }

    @Test
    void sdpAddressParsingAndPortCheck() throws Exception
    {
        TMSdp sdp = new TMSdp();
        sdp.setSDP_URL("fe80::1:5061");
        // The split is at the last colon, so an IPv6 address keeps its own colons, giving
        // "fe80::1" and "5061".
        assertEquals(Map.of("IPADDRESS", "fe80::1", "PORT", "5061"), m_Helper.getIPAddressPort(sdp));
        sdp.setSDP_URL("host:");
        // A trailing colon gives an empty port.
        assertEquals(Map.of("IPADDRESS", "host", "PORT", ""), m_Helper.getIPAddressPort(sdp));
        sdp.setSDP_URL(":5061");
        // An empty host part gives an empty map.
        assertTrue(m_Helper.getIPAddressPort(sdp).isEmpty());
        sdp.setSDP_URL("");
        assertThrows(TMInvalidInputException.class, () -> m_Helper.validateInputs(sdp));
        // 65535 passes, while 65536, 0 and null fail.
        assertTrue(m_Helper.validatePort("65535"));
        assertFalse(m_Helper.validatePort("65536"));
        assertFalse(m_Helper.validatePort("0"));
        assertFalse(m_Helper.validatePort(null));
    }
}
