package org.cesecore.certificates.certificateprofile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Stand-in for EJBCA's CertificateProfile: what a certificate issued under it gets (validity in
 * days, key usage, extended key usage) and the CAs that may issue it. The key usage constants are
 * the bits of the X.509 key usage extension.
 */
public class CertificateProfile implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * These constants are Bouncy Castle's KeyUsage bit masks, such as digitalSignature as 1 << 7 =
     * 128 and keyEncipherment as 1 << 5 = 32. In EJBCA the same names are the indexes 0 to 8 of a
     * boolean array.
     */
    public static final int DIGITALSIGNATURE = KeyUsage.digitalSignature;
    public static final int NONREPUDIATION = KeyUsage.nonRepudiation;
    public static final int KEYENCIPHERMENT = KeyUsage.keyEncipherment;
    public static final int DATAENCIPHERMENT = KeyUsage.dataEncipherment;
    public static final int KEYAGREEMENT = KeyUsage.keyAgreement;
    public static final int KEYCERTSIGN = KeyUsage.keyCertSign;
    public static final int CRLSIGN = KeyUsage.cRLSign;
    public static final int ENCIPHERONLY = KeyUsage.encipherOnly;
    public static final int DECIPHERONLY = KeyUsage.decipherOnly;

    private long m_Validity;
    private boolean m_UseKeyUsage;
    private int m_KeyUsage;
    private boolean m_AllowKeyUsageOverride;
    private boolean m_UseExtendedKeyUsage;
    private List<String> m_ExtendedKeyUsage = new ArrayList<String>();
    private int[] m_AvailableBitLengths;
    private List<Integer> m_AvailableCAs = new ArrayList<Integer>();
    private boolean m_UseCRLDistributionPoint;
    private boolean m_CRLDistributionPointCritical;
    private boolean m_UseDefaultCRLDistributionPoint;
    private String m_CRLDistributionPointURI;
    private String m_CRLIssuer;
    private boolean m_UseFreshestCRL;
    private boolean m_UseCADefinedFreshestCRL;
    private String m_FreshestCRLURI;
    private boolean m_UseOcspNoCheck;
    private boolean m_UseAuthorityInformationAccess;
    private boolean m_UseDefaultOCSPServiceLocator;
    private String m_OCSPServiceLocatorURI;

    /**
     * @return the validity of the certificates in days
     */
    public long getValidity()
    {
        return m_Validity;
    }

    public void setValidity(long a_Days)
    {
        m_Validity = a_Days;
    }

    public boolean getUseKeyUsage()
    {
        return m_UseKeyUsage;
    }

    public void setUseKeyUsage(boolean a_UseKeyUsage)
    {
        m_UseKeyUsage = a_UseKeyUsage;
    }

    /**
     * @return the key usage bits that are set
     */
    public int getKeyUsage()
    {
        return m_KeyUsage;
    }

    /**
     * @param a_Usage one of the key usage constants
     */
    public void setKeyUsage(int a_Usage, boolean a_Set)
    {
        // ORs the mask in, or masks it out, of one int. For example, setting DIGITALSIGNATURE and
        // then KEYENCIPHERMENT gives 128 | 32 = 160, and getKeyUsage returns that int. EJBCA
        // instead sets one slot of its boolean array, which its getKeyUsage returns.
        m_KeyUsage = a_Set ? m_KeyUsage | a_Usage : m_KeyUsage & ~a_Usage;
    }

    public void setAllowKeyUsageOverride(boolean a_AllowKeyUsageOverride)
    {
        m_AllowKeyUsageOverride = a_AllowKeyUsageOverride;
    }

    public boolean getUseExtendedKeyUsage()
    {
        return m_UseExtendedKeyUsage;
    }

    public void setUseExtendedKeyUsage(boolean a_UseExtendedKeyUsage)
    {
        m_UseExtendedKeyUsage = a_UseExtendedKeyUsage;
    }

    /**
     * @return the OIDs of the extended key usages
     */
    public List<String> getExtendedKeyUsage()
    {
        return m_ExtendedKeyUsage;
    }

    public void setExtendedKeyUsage(List<String> a_Oids)
    {
        m_ExtendedKeyUsage = new ArrayList<String>(a_Oids);
    }

    public void setAvailableBitLengths(int[] a_BitLengths)
    {
        m_AvailableBitLengths = a_BitLengths.clone();
    }

    public List<Integer> getAvailableCAs()
    {
        return m_AvailableCAs;
    }

    public void setAvailableCAs(List<Integer> a_CAIds)
    {
        m_AvailableCAs = new ArrayList<Integer>(a_CAIds);
    }

    public void setUseCRLDistributionPoint(boolean a_Use)
    {
        m_UseCRLDistributionPoint = a_Use;
    }

    public void setCRLDistributionPointCritical(boolean a_Critical)
    {
        m_CRLDistributionPointCritical = a_Critical;
    }

    public void setUseDefaultCRLDistributionPoint(boolean a_Use)
    {
        m_UseDefaultCRLDistributionPoint = a_Use;
    }

    public void setCRLDistributionPointURI(String a_URI)
    {
        m_CRLDistributionPointURI = a_URI;
    }

    public void setCRLIssuer(String a_CRLIssuer)
    {
        m_CRLIssuer = a_CRLIssuer;
    }

    public void setUseFreshestCRL(boolean a_Use)
    {
        m_UseFreshestCRL = a_Use;
    }

    public void setUseCADefinedFreshestCRL(boolean a_Use)
    {
        m_UseCADefinedFreshestCRL = a_Use;
    }

    public void setFreshestCRLURI(String a_URI)
    {
        m_FreshestCRLURI = a_URI;
    }

    public void setUseOcspNoCheck(boolean a_Use)
    {
        m_UseOcspNoCheck = a_Use;
    }

    public void setUseAuthorityInformationAccess(boolean a_Use)
    {
        m_UseAuthorityInformationAccess = a_Use;
    }

    public void setUseDefaultOCSPServiceLocator(boolean a_Use)
    {
        m_UseDefaultOCSPServiceLocator = a_Use;
    }

    public void setOCSPServiceLocatorURI(String a_URI)
    {
        m_OCSPServiceLocatorURI = a_URI;
    }
}
