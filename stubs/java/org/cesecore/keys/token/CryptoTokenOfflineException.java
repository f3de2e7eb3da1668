package org.cesecore.keys.token;

/**
 * Stand-in for EJBCA's CryptoTokenOfflineException: a crypto token or key that cannot be reached.
 */
public class CryptoTokenOfflineException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CryptoTokenOfflineException(String a_Message)
    {
        super(a_Message);
    }
}
