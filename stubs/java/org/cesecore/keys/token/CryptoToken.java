package org.cesecore.keys.token;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;

/**
 * Stand-in for EJBCA's CryptoToken: a named, numbered holder of key pairs by alias.
 */
public interface CryptoToken extends Serializable
{
    int getId();

    String getTokenName();

    /**
     * @return the key pair of the alias, null when there is none
     */
    KeyPair getKeyPair(String a_Alias);

    /**
     * Makes a new key pair under the alias.
     *
     * @param a_KeySpec the key specification, for RSA the key size in bits, e.g. "2048"
     */
    void generateKeyPair(String a_KeySpec, String a_Alias) throws InvalidAlgorithmParameterException;
}
