package com.jaltatia.security.iam;

import java.io.Serializable;
import java.security.Principal;

/**
 * Stand-in for the IAM sign-in service's principal: the signed-in user's name.
 */
public class JaltatiaPrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_Username;

    public JaltatiaPrincipal(String a_Username)
    {
        m_Username = a_Username;
    }

    public String getUsername()
    {
        return m_Username;
    }

    @Override
    public String getName()
    {
        return m_Username;
    }
}
