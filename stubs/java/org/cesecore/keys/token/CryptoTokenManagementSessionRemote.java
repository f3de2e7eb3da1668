package org.cesecore.keys.token;

import java.security.InvalidAlgorithmParameterException;
import java.util.Properties;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.cesecore.keys.token.p11.exception.NoSuchSlotException;

/**
 * Stand-in for EJBCA's CryptoTokenManagementSessionRemote: creates and deletes crypto tokens and
 * makes their key pairs.
 */
public interface CryptoTokenManagementSessionRemote
{
    /**
     * @return the id of the new token
     */
    int createCryptoToken(AuthenticationToken a_Token, String a_Name, String a_ClassName, Properties a_Properties,
            byte[] a_Data, char[] a_AuthenticationCode)
            throws AuthorizationDeniedException, CryptoTokenNameInUseException, NoSuchSlotException;

    /**
     * @return the id of the token of that name, null when there is none
     */
    Integer getIdFromName(String a_Name);

    boolean isAliasUsedInCryptoToken(int a_CryptoTokenId, String a_Alias);

    /**
     * @param a_KeySpec the RSA key size in bits, e.g. "2048"
     */
    void createKeyPair(AuthenticationToken a_Token, int a_CryptoTokenId, String a_Alias, String a_KeySpec)
            throws AuthorizationDeniedException, CryptoTokenOfflineException, InvalidAlgorithmParameterException;

    void deleteCryptoToken(AuthenticationToken a_Token, int a_CryptoTokenId) throws AuthorizationDeniedException;
}
