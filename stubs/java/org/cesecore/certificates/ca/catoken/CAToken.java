package org.cesecore.certificates.ca.catoken;

import java.io.Serializable;
import java.util.Properties;

/**
 * Stand-in for EJBCA's CAToken: which crypto token holds a CA's keys, the key alias for each
 * purpose ("certSignKey", "crlSignKey", "defaultKey") and the signature algorithm.
 */
public class CAToken implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int m_CryptoTokenId;
    private final Properties m_Properties;
    private String m_KeySequence;
    private int m_KeySequenceFormat;
    private String m_SignatureAlgorithm;
    private String m_EncryptionAlgorithm;

    public CAToken(int a_CryptoTokenId, Properties a_Properties)
    {
        m_CryptoTokenId = a_CryptoTokenId;
        m_Properties = a_Properties;
    }

    public int getCryptoTokenId()
    {
        return m_CryptoTokenId;
    }

    /**
     * @return the key alias of a purpose, e.g. "certSignKey"
     */
    public String getAlias(String a_Purpose)
    {
        return m_Properties.getProperty(a_Purpose);
    }

    public void setKeySequence(String a_KeySequence)
    {
        m_KeySequence = a_KeySequence;
    }

    public void setKeySequenceFormat(int a_KeySequenceFormat)
    {
        m_KeySequenceFormat = a_KeySequenceFormat;
    }

    public String getSignatureAlgorithm()
    {
        return m_SignatureAlgorithm;
    }

    public void setSignatureAlgorithm(String a_SignatureAlgorithm)
    {
        m_SignatureAlgorithm = a_SignatureAlgorithm;
    }

    public void setEncryptionAlgorithm(String a_EncryptionAlgorithm)
    {
        m_EncryptionAlgorithm = a_EncryptionAlgorithm;
    }
}
