package org.cesecore.certificates.ca;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Collection;

import org.cesecore.certificates.ca.catoken.CAToken;

/**
 * Stand-in for EJBCA's CAInfo: a CA's settings as EJBCA hands them out. The CA id is the hash
 * of the subject DN given at creation; the chain is the CA's certificate(s), filled in when the
 * CA is created.
 */
public abstract class CAInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int SELFSIGNED = 1;
    public static final int CATYPE_X509 = 1;

    private final int m_CAId;
    private final String m_SubjectDN;
    private final int m_CertificateProfileId;
    private final int m_Validity;
    private final CAToken m_CAToken;
    private String m_Name;
    private int m_Status;
    private int m_SignedBy;
    private int m_CAType;
    private String m_Description;
    private Collection<Certificate> m_CertificateChain;
    private long m_CRLPeriod;
    private long m_DeltaCRLPeriod;
    private long m_CRLIssueInterval;
    private long m_CRLOverlapTime;

    protected CAInfo(String a_SubjectDN, String a_Name, int a_Status, int a_CertificateProfileId,
            int a_Validity, int a_SignedBy, Collection<Certificate> a_CertificateChain, CAToken a_CAToken)
    {
        // Hashes the subject DN exactly as given. EJBCA first brings the DN to its normal form, so
        // in this stub two spellings of one DN, such as with and without spaces after the commas,
        // get different CA ids.
        m_CAId = a_SubjectDN.hashCode();
        m_SubjectDN = a_SubjectDN;
        m_Name = a_Name;
        m_Status = a_Status;
        m_CertificateProfileId = a_CertificateProfileId;
        m_Validity = a_Validity;
        m_SignedBy = a_SignedBy;
        m_CertificateChain = a_CertificateChain;
        m_CAToken = a_CAToken;
    }

    public int getCAId()
    {
        return m_CAId;
    }

    public String getSubjectDN()
    {
        return m_SubjectDN;
    }

    /**
     * @return the validity of the CA certificate in days
     */
    public int getValidity()
    {
        return m_Validity;
    }

    public CAToken getCAToken()
    {
        return m_CAToken;
    }

    public String getName()
    {
        return m_Name;
    }

    public void setName(String a_Name)
    {
        m_Name = a_Name;
    }

    public void setStatus(int a_Status)
    {
        m_Status = a_Status;
    }

    public int getSignedBy()
    {
        return m_SignedBy;
    }

    public void setSignedBy(int a_SignedBy)
    {
        m_SignedBy = a_SignedBy;
    }

    public void setCAType(int a_CAType)
    {
        m_CAType = a_CAType;
    }

    public void setDescription(String a_Description)
    {
        m_Description = a_Description;
    }

    public Collection<Certificate> getCertificateChain()
    {
        return m_CertificateChain;
    }

    public void setCertificateChain(Collection<Certificate> a_CertificateChain)
    {
        m_CertificateChain = a_CertificateChain;
    }

    /**
     * @return the time from one CRL to its next update, in milliseconds
     */
    public long getCRLPeriod()
    {
        return m_CRLPeriod;
    }

    public void setCRLPeriod(long a_CRLPeriod)
    {
        m_CRLPeriod = a_CRLPeriod;
    }

    public void setDeltaCRLPeriod(long a_DeltaCRLPeriod)
    {
        m_DeltaCRLPeriod = a_DeltaCRLPeriod;
    }

    public void setCRLIssueInterval(long a_CRLIssueInterval)
    {
        m_CRLIssueInterval = a_CRLIssueInterval;
    }

    public void setCRLOverlapTime(long a_CRLOverlapTime)
    {
        m_CRLOverlapTime = a_CRLOverlapTime;
    }
}
