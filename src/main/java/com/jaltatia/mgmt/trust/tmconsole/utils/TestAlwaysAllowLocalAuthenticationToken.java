package com.jaltatia.mgmt.trust.tmconsole.utils;

import org.cesecore.authentication.tokens.AuthenticationToken;

/**
 * The token that EjbcaCliClient hands to every EJBCA call: a named local administrator that is
 * allowed every resource.
 */
public class TestAlwaysAllowLocalAuthenticationToken extends AuthenticationToken
{
    private static final long serialVersionUID = 1L;

    private final String m_Name;

    public TestAlwaysAllowLocalAuthenticationToken(String a_Name)
    {
        m_Name = a_Name;
    }

    @Override
    public boolean isAuthorized(String a_Resource)
    {
        return true;
    }

    @Override
    public String toString()
    {
        return m_Name;
    }
}
