package com.jaltatia.mgmt.trust.tmclient.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the TM client library's service query: the key store and trust store settings of
 * one TLS service, read from the entries service.&lt;name&gt;.{keyStore,trustStore}{Path,Password,Type}
 * of a TM home's trust.properties (see TMServiceRequestLocal). Relative paths are taken from the
 * TM home.
 */
public class TMServiceQueryImpl
{
    private final Properties m_Props = new Properties();
    private final String m_Prefix;
    private final File m_Dir;

    /**
     * @param a_Service the service name
     * @param a_Dir the TM home, the folder of trust.properties
     * @throws TMServiceException when trust.properties cannot be read or names no store of the service
     */
    public TMServiceQueryImpl(String a_Service, String a_Dir) throws TMServiceException
    {
        m_Dir = new File(a_Dir);
        m_Prefix = "service." + a_Service + ".";
        try (InputStream in = new FileInputStream(new File(m_Dir, "trust.properties")))
        {
            m_Props.load(in);
        }
        catch (IOException e)
        {
            throw new TMServiceException("Cannot read trust.properties in " + a_Dir, e);
        }
        if (getKeyStorePath() == null && getTrustStorePath() == null)
        {
            throw new TMServiceException("trust.properties in " + a_Dir + " has no entries for service " + a_Service);
        }
    }

    public String getKeyStorePath()
    {
        return path("keyStorePath");
    }

    public String getKeyStorePassword()
    {
        return m_Props.getProperty(m_Prefix + "keyStorePassword");
    }

    public String getKeyStoreType()
    {
        return m_Props.getProperty(m_Prefix + "keyStoreType");
    }

    public String getTrustStorePath()
    {
        return path("trustStorePath");
    }

    public String getTrustStorePassword()
    {
        return m_Props.getProperty(m_Prefix + "trustStorePassword");
    }

    public String getTrustStoreType()
    {
        return m_Props.getProperty(m_Prefix + "trustStoreType");
    }

    private String path(String a_Key)
    {
        String value = m_Props.getProperty(m_Prefix + a_Key);
        if (value == null || new File(value).isAbsolute())
        {
            return value;
        }
        return new File(m_Dir, value).getPath();
    }
}
