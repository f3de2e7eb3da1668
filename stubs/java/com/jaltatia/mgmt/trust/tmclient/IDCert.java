package com.jaltatia.mgmt.trust.tmclient;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the TM client library's identity certificate: a certificate chain with its private
 * key, kept under an alias in an identity store, one of them the store's default.
 */
public class IDCert implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String m_Alias;
    private String m_SetName;
    private X509Certificate[] m_CertChain;
    private PrivateKey m_PrivateKey;
    private boolean m_Default;
    private String m_SubjectDN;
    private int m_KeySize;
    private String m_KeyAlgorithm;

    public String getAlias()
    {
        return m_Alias;
    }

    public void setAlias(String a_Alias)
    {
        m_Alias = a_Alias;
    }

    /**
     * @return the name of the identity store
     */
    public String getSetName()
    {
        return m_SetName;
    }

    public void setSetName(String a_SetName)
    {
        m_SetName = a_SetName;
    }

    /**
     * @return the chain, the identity certificate first
     */
    public X509Certificate[] getCertChain()
    {
        return m_CertChain;
    }

    public void setCertChain(X509Certificate[] a_CertChain)
    {
        m_CertChain = a_CertChain;
    }

    public PrivateKey getPrivateKey()
    {
        return m_PrivateKey;
    }

    public void setPrivateKey(PrivateKey a_PrivateKey)
    {
        m_PrivateKey = a_PrivateKey;
    }

    public boolean isDefault()
    {
        return m_Default;
    }

    public void setDefault(boolean a_Default)
    {
        m_Default = a_Default;
    }

    public String getSubjectDN()
    {
        return m_SubjectDN;
    }

    public void setSubjectDN(String a_SubjectDN)
    {
        m_SubjectDN = a_SubjectDN;
    }

    public int getKeySize()
    {
        return m_KeySize;
    }

    public void setKeySize(int a_KeySize)
    {
        m_KeySize = a_KeySize;
    }

    public String getKeyAlgorithm()
    {
        return m_KeyAlgorithm;
    }

    public void setKeyAlgorithm(String a_KeyAlgorithm)
    {
        m_KeyAlgorithm = a_KeyAlgorithm;
    }

    /**
     * @return the identity certificate (the chain's first), null without a chain
     */
    public X509Certificate getX509Certificate()
    {
        return m_CertChain == null || m_CertChain.length == 0 ? null : m_CertChain[0];
    }
}
