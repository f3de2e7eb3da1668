package org.cesecore.keys.token;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for EJBCA's SoftCryptoToken: a crypto token whose RSA key pairs live in memory (and
 * in the stand-in's state file).
 */
public class SoftCryptoToken implements CryptoToken
{
    private static final long serialVersionUID = 1L;

    private final int m_Id;
    private final String m_Name;
    private final Map<String, KeyPair> m_KeyPairs = new HashMap<String, KeyPair>();

    public SoftCryptoToken(int a_Id, String a_Name)
    {
        m_Id = a_Id;
        m_Name = a_Name;
    }

    @Override
    public int getId()
    {
        return m_Id;
    }

    @Override
    public String getTokenName()
    {
        return m_Name;
    }

    @Override
    public KeyPair getKeyPair(String a_Alias)
    {
        return m_KeyPairs.get(a_Alias);
    }

    @Override
    public void generateKeyPair(String a_KeySpec, String a_Alias) throws InvalidAlgorithmParameterException
    {
        int bits;
        try
        {
            // Reads the spec only as an RSA key size, so a curve name such as "secp256r1" throws
            // here. EJBCA's soft token would make an EC key pair from it.
            bits = Integer.parseInt(a_KeySpec);
        }
        catch (NumberFormatException e)
        {
            throw new InvalidAlgorithmParameterException("Not an RSA key size: " + a_KeySpec);
        }
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(new RSAKeyGenParameterSpec(bits, RSAKeyGenParameterSpec.F4));
            m_KeyPairs.put(a_Alias, generator.generateKeyPair());
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
