package org.cesecore.keys.token;

/**
 * Stand-in for EJBCA's CryptoTokenNameInUseException: a crypto token name that another token
 * already has.
 */
public class CryptoTokenNameInUseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CryptoTokenNameInUseException(String a_Message)
    {
        super(a_Message);
    }
}
