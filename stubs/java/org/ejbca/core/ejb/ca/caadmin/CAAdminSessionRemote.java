package org.ejbca.core.ejb.ca.caadmin;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.cesecore.certificates.ca.CADoesntExistsException;
import org.cesecore.certificates.ca.CAInfo;
import org.cesecore.keys.token.CryptoTokenOfflineException;

/**
 * Stand-in for EJBCA's CAAdminSessionRemote: creates and edits CAs.
 */
public interface CAAdminSessionRemote
{
    /**
     * Creates the CA with a self-signed certificate made with the sign key of its CA token.
     */
    void createCA(AuthenticationToken a_Token, CAInfo a_CAInfo)
            throws AuthorizationDeniedException, CryptoTokenOfflineException;

    /**
     * Takes the CA's new settings; its certificate stays.
     */
    void editCA(AuthenticationToken a_Token, CAInfo a_CAInfo) throws AuthorizationDeniedException,
            CADoesntExistsException;
}
