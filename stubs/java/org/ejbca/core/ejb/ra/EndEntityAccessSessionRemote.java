package org.ejbca.core.ejb.ra;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.cesecore.certificates.endentity.EndEntityInformation;

/**
 * Stand-in for EJBCA's EndEntityAccessSessionRemote: finds end entities.
 */
public interface EndEntityAccessSessionRemote
{
    /**
     * @return the end entity, with its password only when it is kept in clear; null when there is
     *         none of that name
     */
    EndEntityInformation findUser(AuthenticationToken a_Token, String a_Username) throws AuthorizationDeniedException;
}
