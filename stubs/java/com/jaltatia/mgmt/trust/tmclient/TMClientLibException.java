package com.jaltatia.mgmt.trust.tmclient;

/**
 * Stand-in for the TM client library's failure.
 */
public class TMClientLibException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TMClientLibException(String a_Message)
    {
        super(a_Message);
    }

    public TMClientLibException(String a_Message, Throwable a_Cause)
    {
        super(a_Message, a_Cause);
    }

    public TMClientLibException(Throwable a_Cause)
    {
        super(a_Cause);
    }
}
