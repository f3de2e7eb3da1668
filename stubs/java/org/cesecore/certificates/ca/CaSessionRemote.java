package org.cesecore.certificates.ca;

import java.util.List;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;

/**
 * Stand-in for EJBCA's CaSessionRemote: finds, lists and renames CAs.
 */
public interface CaSessionRemote
{
    CAInfo getCAInfo(AuthenticationToken a_Token, String a_Name)
            throws CADoesntExistsException, AuthorizationDeniedException;

    CAInfo getCAInfo(AuthenticationToken a_Token, int a_CAId)
            throws CADoesntExistsException, AuthorizationDeniedException;

    void renameCA(AuthenticationToken a_Token, String a_OldName, String a_NewName)
            throws CADoesntExistsException, AuthorizationDeniedException;

    /**
     * @return the names of the CAs that the token may use
     */
    List<String> getAvailableCANames(AuthenticationToken a_Token);

    /**
     * @return the ids of all CAs
     */
    List<Integer> getAvailableCAs();
}
