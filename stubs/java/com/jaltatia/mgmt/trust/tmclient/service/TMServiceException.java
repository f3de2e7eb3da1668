package com.jaltatia.mgmt.trust.tmclient.service;

/**
 * Stand-in for the TM client library's service query failure.
 */
public class TMServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TMServiceException(String a_Message)
    {
        super(a_Message);
    }

    public TMServiceException(String a_Message, Throwable a_Cause)
    {
        super(a_Message, a_Cause);
    }
}
