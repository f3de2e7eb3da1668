package com.jaltatia.mgmt.trust.tmconsole.utils;

import java.io.Serializable;

/**
 * This is a utility data class which contains fields require to create a certificate. This utility class can be used
 * to hold the certificate attributes so that the fields can be passed to perform operations either locally or remotely.
 *         
 */
public class CertificateData implements Serializable 
{
   /**
    * SUID
    */
    private static final long serialVersionUID = 1L;
    
    /**
     * All fields are Strings that start null and no setter validates, so every attribute is
     * optional here and the class stays serializable for remote calls.
     */
    private String m_CommonName              = null;
    private String m_OrgUnit                 = null;
    private String m_Organization            = null;
    private String m_Country                 = null;
    /**
     * Key size is kept as text, not a number; whoever consumes it does the parsing.
     */
    private String m_KeySize                 = null;
    private String m_KeyAlgorithm            = null;
    /**
     * One String holds a single subject alternative name entry.
     */
    private String m_AltName                 = null;

   /**
    * @return Returns the Common Name.
    */
    public String getCommonName()
    {
        // Each getter returns null until its setter has been called.
        return m_CommonName;
    }

    /**
     * @param a_CommonName
     *            The Common Name to set.
     */
    public void setCommonName(final String a_CommonName)
    {
        m_CommonName = a_CommonName;
    }

    /**
     * @return Returns the Organizational Unit.
     */
    public String getOrgUnit()
    {
        return m_OrgUnit;
    }

    /**
     * @param a_OrgUnit
     *            The Organizational Unit to set.
     */
    public void setOrgUnit(final String a_OrgUnit)
    {
        m_OrgUnit = a_OrgUnit;
    }

    /**
     * @return Returns the Organization.
     */
    public String getOrganization()
    {
        return m_Organization;
    }

    /**
     * @param a_Organization
     *            The Organization to set.
     */
    public void setOrganization(final String a_Organization)
    {
        m_Organization = a_Organization;
    }

    /**
     * @return Returns the Country.
     */
    public String getCountry()
    {
        return m_Country;
    }

    /**
     * @param a_Country
     *            The Country to set.
     */
    public void setCountry(final String a_Country)
    {
        m_Country = a_Country;
    }

    /**
     * @return Returns the Key size.
     */
    public String getKeySize()
    {
        return m_KeySize;
    }

    /**
     * @param a_KeySize
     *            The Key size to set.
     */
    public void setKeySize(final String a_KeySize)
    {
        m_KeySize = a_KeySize;
    }

    /**
     * @return Returns the Key algorithm.
     */
    public String getKeyAlgorithm()
    {
        return m_KeyAlgorithm;
    }

    /**
     * @param a_KeyAlgorithm
     *            The Key algorithm to set.
     */
    public void setKeyAlgorithm(final String a_KeyAlgorithm)
    {
        m_KeyAlgorithm = a_KeyAlgorithm;
    }

    /**
     * @return Returns the Alternative Host Name in the SAN field.
     */
    public String getAlternativeName()
    {
        return m_AltName;
    }

    /**
     * @param a_AltName
     *            The Host Name in the SAN field to be set.
     */
    public void setAlternativeName(final String a_AltName)
    {
        m_AltName = a_AltName;
    }
}
