package com.jaltatia.mgmt.trust.tmclient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Stand-in for the TM client library's signer certificate: an X.509 certificate with its
 * fingerprint, alias and SCEP CA id and URL. Equal by fingerprint.
 */
public class SignerCertImpl implements SignerCert
{
    private static final long serialVersionUID = 1L;

    private final X509Certificate m_Cert;
    private final String m_FingerPrint;
    private String m_Alias;
    private String m_SCEPCAID;
    private String m_SCEPURL;

    /**
     * The alias defaults to the fingerprint.
     */
    public SignerCertImpl(X509Certificate a_Cert)
    {
        m_Cert = a_Cert;
        try
        {
            m_FingerPrint = Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(a_Cert.getEncoded())).toUpperCase();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException(e);
        }
        m_Alias = m_FingerPrint;
    }

    /**
     * @param a_CertData the certificate as PEM text
     */
    public SignerCertImpl(String a_CertData) throws TMClientLibException
    {
        this(parse(a_CertData));
    }

    private static X509Certificate parse(String a_CertData) throws TMClientLibException
    {
        try
        {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(a_CertData.trim().getBytes(StandardCharsets.US_ASCII)));
        }
        catch (Exception e)
        {
            throw new TMClientLibException("Not a PEM certificate", e);
        }
    }

    public String getCAFingerPrint()
    {
        return m_FingerPrint;
    }

    public String getCertData()
    {
        try
        {
            StringWriter text = new StringWriter();
            try (PemWriter writer = new PemWriter(text))
            {
                writer.writeObject(new PemObject("CERTIFICATE", m_Cert.getEncoded()));
            }
            return text.toString();
        }
        catch (IOException | GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public X509Certificate getX509CertData()
    {
        return m_Cert;
    }

    public String getAlias()
    {
        return m_Alias;
    }

    public void setAlias(String a_Alias)
    {
        m_Alias = a_Alias;
    }

    public String getSCEPCAID()
    {
        return m_SCEPCAID;
    }

    public void setSCEPCAID(String a_SCEPCAID)
    {
        m_SCEPCAID = a_SCEPCAID;
    }

    public String getSCEPURL()
    {
        return m_SCEPURL;
    }

    public void setSCEPURL(String a_SCEPURL)
    {
        m_SCEPURL = a_SCEPURL;
    }

    @Override
    public boolean equals(Object a_Other)
    {
        return a_Other instanceof SignerCertImpl && m_FingerPrint.equals(((SignerCertImpl) a_Other).m_FingerPrint);
    }

    @Override
    public int hashCode()
    {
        return m_FingerPrint.hashCode();
    }
}
