package org.cesecore.certificates.endentity;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for EJBCA's EndEntityInformation: an end entity (a user that certificates are issued
 * for) with its DN, alternative names, CA, profiles, password and extended information.
 */
public class EndEntityInformation implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_Username;
    private String m_DN;
    private final int m_CAId;
    private String m_SubjectAltName;
    private final String m_Email;
    private int m_Status;
    private final EndEntityType m_Type;
    private final int m_EndEntityProfileId;
    private final int m_CertificateProfileId;
    private final Date m_TimeCreated;
    private final Date m_TimeModified;
    private final int m_TokenType;
    private final int m_HardTokenIssuerId;
    private final ExtendedInformation m_ExtendedInformation;
    private String m_Password;

    public EndEntityInformation(String a_Username, String a_DN, int a_CAId, String a_SubjectAltName,
            String a_Email, int a_Status, EndEntityType a_Type, int a_EndEntityProfileId,
            int a_CertificateProfileId, Date a_TimeCreated, Date a_TimeModified, int a_TokenType,
            int a_HardTokenIssuerId, ExtendedInformation a_ExtendedInformation)
    {
        m_Username = a_Username;
        // Keeps the DN exactly as given, null included, and setDN does the same. EJBCA's setter,
        // which its constructor also uses, turns null into an empty DN and brings the DN to its
        // normal form.
        m_DN = a_DN;
        m_CAId = a_CAId;
        m_SubjectAltName = a_SubjectAltName;
        m_Email = a_Email;
        m_Status = a_Status;
        m_Type = a_Type;
        m_EndEntityProfileId = a_EndEntityProfileId;
        m_CertificateProfileId = a_CertificateProfileId;
        m_TimeCreated = a_TimeCreated;
        m_TimeModified = a_TimeModified;
        m_TokenType = a_TokenType;
        m_HardTokenIssuerId = a_HardTokenIssuerId;
        m_ExtendedInformation = a_ExtendedInformation;
    }

    public String getUsername()
    {
        return m_Username;
    }

    public String getDN()
    {
        return m_DN;
    }

    public void setDN(String a_DN)
    {
        m_DN = a_DN;
    }

    public int getCAId()
    {
        return m_CAId;
    }

    /**
     * @return the alternative names as "dNSName=a, iPAddress=b"
     */
    public String getSubjectAltName()
    {
        return m_SubjectAltName;
    }

    public void setSubjectAltName(String a_SubjectAltName)
    {
        m_SubjectAltName = a_SubjectAltName;
    }

    public void setStatus(int a_Status)
    {
        m_Status = a_Status;
    }

    public int getEndEntityProfileId()
    {
        return m_EndEntityProfileId;
    }

    public int getCertificateProfileId()
    {
        return m_CertificateProfileId;
    }

    public ExtendedInformation getExtendedinformation()
    {
        return m_ExtendedInformation;
    }

    /**
     * @return the password; null from a lookup when only a hidden (non-clear) password is kept
     */
    public String getPassword()
    {
        return m_Password;
    }

    public void setPassword(String a_Password)
    {
        m_Password = a_Password;
    }
}
