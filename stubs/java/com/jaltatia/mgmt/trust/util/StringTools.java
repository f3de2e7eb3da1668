package com.jaltatia.mgmt.trust.util;

/**
 * Stand-in for the maker's string checks.
 */
public final class StringTools
{
    private static final String INVALID_CHARS = "\"';|&<>`$\n\r\0";

    private StringTools()
    {
    }

    /**
     * @return true when the text holds a character that has no place in a file path
     */
    public static boolean checkIfInvalidCharsExist(String a_Text)
    {
        for (char c : a_Text.toCharArray())
        {
            if (INVALID_CHARS.indexOf(c) >= 0)
            {
                return true;
            }
        }
        return false;
    }
}
