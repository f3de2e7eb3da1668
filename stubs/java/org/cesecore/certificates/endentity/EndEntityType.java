package org.cesecore.certificates.endentity;

import java.io.Serializable;

/**
 * Stand-in for EJBCA's EndEntityType: the kind of one end entity.
 */
public class EndEntityType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final EndEntityTypes m_Type;

    public EndEntityType(EndEntityTypes a_Type)
    {
        m_Type = a_Type;
    }
}
