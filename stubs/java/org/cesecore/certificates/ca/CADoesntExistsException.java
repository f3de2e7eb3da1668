package org.cesecore.certificates.ca;

/**
 * Stand-in for EJBCA's CADoesntExistsException: a CA name or id that EJBCA does not know.
 */
public class CADoesntExistsException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CADoesntExistsException(String a_Message)
    {
        super(a_Message);
    }
}
