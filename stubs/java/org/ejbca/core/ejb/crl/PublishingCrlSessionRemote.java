package org.ejbca.core.ejb.crl;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.cesecore.certificates.ca.CADoesntExistsException;
import org.cesecore.keys.token.CryptoTokenOfflineException;

/**
 * Stand-in for EJBCA's PublishingCrlSessionRemote: issues CRLs.
 */
public interface PublishingCrlSessionRemote
{
    /**
     * Issues a new CRL of the CA, signed with its CRL sign key.
     *
     * @return true when a CRL was issued
     */
    boolean forceCRL(AuthenticationToken a_Token, int a_CAId)
            throws AuthorizationDeniedException, CADoesntExistsException, CryptoTokenOfflineException;
}
