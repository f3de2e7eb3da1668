package com.jaltatia.sipas.console.api;

/**
 * Stand-in for the SIP AS console's TM client exception.
 */
public class TMClientException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TMClientException(String a_Message)
    {
        super(a_Message);
    }
}
