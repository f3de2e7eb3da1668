package org.cesecore.keys.token;

/**
 * Stand-in for EJBCA's CryptoTokenSessionRemote: reads crypto tokens.
 */
public interface CryptoTokenSessionRemote
{
    boolean isCryptoTokenNameUsed(String a_Name);

    /**
     * @return the token, null when there is none of that id
     */
    CryptoToken getCryptoToken(int a_Id);
}
