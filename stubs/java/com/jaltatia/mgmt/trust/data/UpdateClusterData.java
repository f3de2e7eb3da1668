package com.jaltatia.mgmt.trust.data;

import java.io.Serializable;

/**
 * Stand-in for the TM client library's cluster update: the SCEP settings that
 * TMServiceRequestRemote.update writes into a TM home.
 */
public class UpdateClusterData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String m_ScepURL;
    private String m_ScepPort;
    private String m_ScepPassword;

    public String getScepURL()
    {
        return m_ScepURL;
    }

    public void setScepURL(String a_ScepURL)
    {
        m_ScepURL = a_ScepURL;
    }

    public String getScepPort()
    {
        return m_ScepPort;
    }

    public void setScepPort(String a_ScepPort)
    {
        m_ScepPort = a_ScepPort;
    }

    public String getScepPassword()
    {
        return m_ScepPassword;
    }

    public void setScepPassword(String a_ScepPassword)
    {
        m_ScepPassword = a_ScepPassword;
    }
}
