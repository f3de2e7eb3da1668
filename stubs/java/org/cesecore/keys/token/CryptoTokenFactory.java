package org.cesecore.keys.token;

import java.util.Properties;

import org.cesecore.keys.token.p11.exception.NoSuchSlotException;

/**
 * Stand-in for EJBCA's CryptoTokenFactory: makes an empty crypto token of the class named; the
 * stand-in knows soft tokens only.
 */
public final class CryptoTokenFactory
{
    private CryptoTokenFactory()
    {
    }

    public static CryptoToken createCryptoToken(String a_ClassName, Properties a_Properties, byte[] a_Data,
            int a_Id, String a_Name) throws NoSuchSlotException
    {
        if (!SoftCryptoToken.class.getName().equals(a_ClassName))
        {
            throw new IllegalArgumentException("Unknown crypto token class: " + a_ClassName);
        }
        return new SoftCryptoToken(a_Id, a_Name);
    }
}
