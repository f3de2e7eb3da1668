package com.jaltatia.mgmt.trust.util;

/**
 * Stand-in for the maker's TM utilities: the virtual host name comes from the system property
 * jaltatia.virtual.fqdn, null when it is not set.
 */
public final class TMUtils
{
    private TMUtils()
    {
    }

    public static String getVirtualHostName()
    {
        return System.getProperty("jaltatia.virtual.fqdn");
    }
}
