package com.jaltatia.mgmt.trust.data;

import java.io.Serializable;

/**
 * Stand-in for the TM client library's signer store purpose: the purpose id and description that
 * trust.properties gives a signer store.
 */
public class TSignerStorePurpose implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_PurposeID;
    private final String m_PurposeDescription;

    public TSignerStorePurpose(String a_PurposeID, String a_PurposeDescription)
    {
        m_PurposeID = a_PurposeID;
        m_PurposeDescription = a_PurposeDescription;
    }

    public String getPurposeID()
    {
        return m_PurposeID;
    }

    public String getPurposeDescription()
    {
        return m_PurposeDescription;
    }
}
