package org.cesecore.certificates.ca;

import java.security.cert.Certificate;
import java.util.Collection;

import org.cesecore.certificates.ca.catoken.CAToken;

/**
 * Stand-in for EJBCA's X509CAInfo: an X.509 CA's settings, with its CRL and locator settings.
 */
public class X509CAInfo extends CAInfo
{
    private static final long serialVersionUID = 1L;

    private boolean m_UseLdapDnOrder;
    private boolean m_UseCRLNumber;
    private boolean m_CRLNumberCritical;
    private String m_DefaultCRLDistPoint;
    private String m_DefaultCRLIssuer;
    private String m_CADefinedFreshestCRL;
    private boolean m_UseCrlDistributionPointOnCrl;
    private boolean m_CrlDistributionPointOnCrlCritical;
    private String m_DefaultOCSPServiceLocator;
    private boolean m_DoEnforceUniqueDistinguishedName;

    /**
     * @param a_Validity the validity of the CA certificate in days
     */
    public X509CAInfo(String a_SubjectDN, String a_Name, int a_Status, int a_CertificateProfileId,
            int a_Validity, int a_SignedBy, Collection<Certificate> a_CertificateChain, CAToken a_CAToken)
    {
        // Passes on only what CAInfo takes, so the CA type stays 0 and every CRL and locator
        // setting stays false, null or zero until it is set. EJBCA's constructor of this shape
        // sets the type to CATYPE_X509 and fills in CRL defaults, such as a one-day CRL period.
        super(a_SubjectDN, a_Name, a_Status, a_CertificateProfileId, a_Validity, a_SignedBy,
                a_CertificateChain, a_CAToken);
    }

    public void setUseLdapDnOrder(boolean a_UseLdapDnOrder)
    {
        m_UseLdapDnOrder = a_UseLdapDnOrder;
    }

    public boolean getUseCRLNumber()
    {
        return m_UseCRLNumber;
    }

    public void setUseCRLNumber(boolean a_UseCRLNumber)
    {
        m_UseCRLNumber = a_UseCRLNumber;
    }

    public boolean getCRLNumberCritical()
    {
        return m_CRLNumberCritical;
    }

    public void setCRLNumberCritical(boolean a_CRLNumberCritical)
    {
        m_CRLNumberCritical = a_CRLNumberCritical;
    }

    public void setDefaultCRLDistPoint(String a_DefaultCRLDistPoint)
    {
        m_DefaultCRLDistPoint = a_DefaultCRLDistPoint;
    }

    public void setDefaultCRLIssuer(String a_DefaultCRLIssuer)
    {
        m_DefaultCRLIssuer = a_DefaultCRLIssuer;
    }

    public void setCADefinedFreshestCRL(String a_CADefinedFreshestCRL)
    {
        m_CADefinedFreshestCRL = a_CADefinedFreshestCRL;
    }

    public void setUseCrlDistributionPointOnCrl(boolean a_UseCrlDistributionPointOnCrl)
    {
        m_UseCrlDistributionPointOnCrl = a_UseCrlDistributionPointOnCrl;
    }

    public void setCrlDistributionPointOnCrlCritical(boolean a_CrlDistributionPointOnCrlCritical)
    {
        m_CrlDistributionPointOnCrlCritical = a_CrlDistributionPointOnCrlCritical;
    }

    public void setDefaultOCSPServiceLocator(String a_DefaultOCSPServiceLocator)
    {
        m_DefaultOCSPServiceLocator = a_DefaultOCSPServiceLocator;
    }

    public void setDoEnforceUniqueDistinguishedName(boolean a_DoEnforceUniqueDistinguishedName)
    {
        m_DoEnforceUniqueDistinguishedName = a_DoEnforceUniqueDistinguishedName;
    }
}
