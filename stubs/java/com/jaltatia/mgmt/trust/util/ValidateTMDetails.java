package com.jaltatia.mgmt.trust.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the maker's TM address checks: IPv4 and IPv6 literals.
 */
public final class ValidateTMDetails
{
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:]*:[0-9a-fA-F:.]*");

    private ValidateTMDetails()
    {
    }

    /**
     * @return true for a dotted IPv4 address or an IPv6 address
     */
    public static boolean validateIPPattern(String a_Address)
    {
        return a_Address != null && (IPV4.matcher(a_Address).matches() || IPV6.matcher(a_Address).matches());
    }

    /**
     * @return the address as it stands in a URL: an IPv6 address in brackets
     */
    public static String getIPAddressForURLCreation(String a_Address)
    {
        if (a_Address != null && a_Address.indexOf(':') >= 0 && !a_Address.startsWith("["))
        {
            return "[" + a_Address + "]";
        }
        return a_Address;
    }
}
