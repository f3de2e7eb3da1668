/*
 * Checks Util's texts for key usage, extended key usage and basic constraints, and the user name
 * it reads from the current FacesContext. setUser installs a wrapper context whose external
 * context returns a chosen principal. The @AfterEach method clears the current context so no test
 * leaves one behind.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jaltatia.security.iam.JaltatiaPrincipal;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContextWrapper;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UtilTest
{
    @AfterEach
    void clearFacesContext()
    {
        setUser(null, false);
    }

    /**
     * A null flag leaves out the basic constraints extension; true or false adds it as critical
     * with that CA flag.
     */
    private static X509Certificate certificate(Boolean a_Ca) throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=test");
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic());
        if (a_Ca != null)
        {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(a_Ca));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    @Test
    void keyUsageTexts() throws Exception
    {
        // Array indexes follow the X.509 key usage bits (0 digital signature, 2 key encipherment,
        // 8 decipher only); set bits are joined with ", " and null gives an empty text.
        assertEquals("Digital Signature, Key Encipherment", Util.getKeyUsage(new boolean[] { true, false, true }));
        assertEquals("Decipher Only", Util.getKeyUsage(new boolean[] { false, false, false, false, false, false,
                false, false, true }));
        assertEquals("", Util.getKeyUsage(null));
        // Known OIDs get names, an unknown one such as "1.2.3" stays as given, and list order is
        // kept.
        assertEquals("Server Authentication, 1.2.3, MS Smart Card Logon",
                Util.getExtendedKeyUsage(Arrays.asList("1.3.6.1.5.5.7.3.1", "1.2.3", "1.3.6.1.4.1.311.20.2.2")));
        assertEquals("", Util.getExtendedKeyUsage(null));
        assertEquals("CA Certificate", Util.getBasicConstraints(certificate(true)));
        assertEquals("End Entity Certificate", Util.getBasicConstraints(certificate(false)));
        // No extension reads the same as a false CA flag.
        assertEquals("End Entity Certificate", Util.getBasicConstraints(certificate(null)));
    }

    private static void setUser(Principal a_Principal, boolean a_Set)
    {
        ExternalContext external = new ExternalContextWrapper()
        {
            @Override
            public Principal getUserPrincipal()
            {
                return a_Principal;
            }
        };
        new FacesContextWrapper()
        {
            {
                // The instance initializer registers this wrapper, or null, as the thread's
                // current FacesContext as soon as it is built, so the object need not be kept.
                setCurrentInstance(a_Set ? this : null);
            }

            @Override
            public ExternalContext getExternalContext()
            {
                return external;
            }
        };
    }

    @Test
    void loggedInUserFromTheFacesRequest()
    {
        setUser(new JaltatiaPrincipal("admin"), true);
        assertEquals("admin", Util.getLoggedInUser());
        // Any Principal works, not just JaltatiaPrincipal; here a lambda supplies getName.
        setUser(() -> "guest", true);
        assertEquals("guest", Util.getLoggedInUser());
        // A context with no principal yields null.
        setUser(null, true);
        assertNull(Util.getLoggedInUser());
    }
}
