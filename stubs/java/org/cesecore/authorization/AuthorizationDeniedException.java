package org.cesecore.authorization;

/**
 * Stand-in for EJBCA's AuthorizationDeniedException: an EJBCA call that the caller's token may not
 * make.
 */
public class AuthorizationDeniedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AuthorizationDeniedException(String a_Message)
    {
        super(a_Message);
    }
}
