package com.jaltatia.commons.lang;

/**
 * Stand-in for the maker's argument checks.
 */
public final class ArgAssert
{
    private ArgAssert()
    {
    }

    public static <T> T assertNotNull(T a_Value)
    {
        if (a_Value == null)
        {
            throw new IllegalArgumentException("Argument must not be null");
        }
        return a_Value;
    }
}
