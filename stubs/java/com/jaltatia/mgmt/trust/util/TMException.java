package com.jaltatia.mgmt.trust.util;

/**
 * Stand-in for the maker's TM utility exception.
 */
public class TMException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TMException(String a_Message, Throwable a_Cause)
    {
        super(a_Message, a_Cause);
    }
}
