package com.jaltatia.mgmt.trust.data;

import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRD;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDCADescriptor;
import com.jaltatia.mgmt.trust.data.crd.crdxmlSchema.CRDCertProfileDescriptor;

/**
 * Stand-in for the TM client library's CRD handler: finds the CAs and certificate profiles of a
 * CRD's TM part by name.
 */
public class CRDTMClientHandler
{
    private final CRD m_Crd;

    private CRDTMClientHandler(CRD a_Crd)
    {
        m_Crd = a_Crd;
    }

    public static CRDTMClientHandler createInstance(CRD a_Crd)
    {
        return new CRDTMClientHandler(a_Crd);
    }

    /**
     * @return the certificate profile whose CertProfName is the name, null when there is none
     */
    public CRDCertProfileDescriptor getCRDCertProfileDescriptor(String a_CertProfName)
    {
        for (CRDCertProfileDescriptor profile : m_Crd.getCRDTM().getCERTIFICATEPROFILEArray())
        {
            if (profile.getCertProfName().equals(a_CertProfName))
            {
                return profile;
            }
        }
        return null;
    }

    /**
     * @return the CA whose CaInternalName is the name, null when there is none
     */
    public CRDCADescriptor getCRDCADescriptor(String a_Name)
    {
        for (CRDCADescriptor ca : m_Crd.getCRDTM().getCAArray())
        {
            if (ca.getCaInternalName().equals(a_Name))
            {
                return ca;
            }
        }
        return null;
    }
}
