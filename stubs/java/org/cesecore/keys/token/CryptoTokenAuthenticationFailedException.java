package org.cesecore.keys.token;

/**
 * Stand-in for EJBCA's CryptoTokenAuthenticationFailedException: a crypto token whose
 * authentication code is refused; only declared here, as the stand-in's soft tokens have no code.
 */
public class CryptoTokenAuthenticationFailedException extends Exception
{
    private static final long serialVersionUID = 1L;
}
