package com.jaltatia.mgmt.trust.data;

import java.io.Serializable;

/**
 * Stand-in for the TM client library's signer store: a store of trusted (signer) certificates on a
 * TM host, named in trust.properties, with its purpose.
 */
public class TSignerStore implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_RefName;
    private final TSignerStorePurpose m_Purpose;

    public TSignerStore(String a_RefName, TSignerStorePurpose a_Purpose)
    {
        m_RefName = a_RefName;
        m_Purpose = a_Purpose;
    }

    public String getRefName()
    {
        return m_RefName;
    }

    public TSignerStorePurpose getTSignerStorePurpose()
    {
        return m_Purpose;
    }
}
