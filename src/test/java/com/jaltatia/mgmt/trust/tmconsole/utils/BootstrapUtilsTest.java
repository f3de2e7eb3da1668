/*
 * Checks the bootstrap helpers: option parsing against two tables of accepted names, the port and
 * IPv4 address checks, and the number of JEE services counted from the shipped CRD.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class BootstrapUtilsTest
{
    /**
     * The first table holds HTTPPORT and TMCONFIGLOC, the second IP and help; the values here are
     * not what the results are compared against.
     */
    private static Hashtable<String, String> parse(String... a_Args) throws TMInvalidInputException
    {
        Hashtable<String, String> options = new Hashtable<String, String>();
        options.put("HTTPPORT", "");
        options.put("TMCONFIGLOC", "tm");
        Hashtable<String, String> optional = new Hashtable<String, String>();
        optional.put("IP", "127.0.0.1");
        optional.put("help", "");
        return BootstrapUtils.parseScriptInputParam(a_Args, options, optional);
    }

    @Test
    void parsesOptionsAndTrailingHelp() throws Exception
    {
        Hashtable<String, String> params = parse("-HTTPPORT", "8080", "-IP", "10.0.0.1");
        assertEquals("8080", params.get("HTTPPORT"));
        assertEquals("10.0.0.1", params.get("IP"));
        // Only the two options passed come back; TMCONFIGLOC is listed but not given, and it is
        // neither added nor refused.
        assertEquals(2, params.size());
        // A trailing -help with no value following is accepted and maps to an empty string.
        assertEquals("", parse("-IP", "10.0.0.1", "-help").get("help"));
    }

    @Test
    void rejectsMalformedArguments()
    {
        // In order: no arguments, a name without a dash, an unknown name, a value starting with a
        // dash, a repeated option, and an option with no value.
        String[][] bad = { {}, { "HTTPPORT", "8080" }, { "-PORT", "8080" }, { "-HTTPPORT", "-8080" },
                { "-HTTPPORT", "1", "-HTTPPORT", "2" }, { "-HTTPPORT" } };
        for (String[] args : bad)
        {
            assertThrows(TMInvalidInputException.class, () -> parse(args), String.join(" ", args));
        }
    }

    @Test
    void portAndAddressChecks()
    {
        assertTrue(BootstrapUtils.validatePort("1"));
        assertTrue(BootstrapUtils.validatePort("65535"));
        // Ports run from 1 to 65535 inclusive; 0, 65536 and non-numbers are refused.
        assertFalse(BootstrapUtils.validatePort("0"));
        assertFalse(BootstrapUtils.validatePort("65536"));
        assertFalse(BootstrapUtils.validatePort("http"));
        assertTrue(BootstrapUtils.validateIP("127.0.0.1"));
        // An octet above 255 makes the address invalid.
        assertFalse(BootstrapUtils.validateIP("300.1.1.1"));
    }

    @Test
    void countsTheJeeServicesOfTheShippedCrd() throws Exception
    {
        assertEquals(2, BootstrapUtils.getNumberOfJEEServices());
    }
}
