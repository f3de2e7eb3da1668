package org.ejbca.core.ejb.authorization;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;

/**
 * Stand-in for EJBCA's ComplexAccessControlSessionRemote: sets up the access rules of a CA.
 */
public interface ComplexAccessControlSessionRemote
{
    void initializeAuthorizationModule(AuthenticationToken a_Token, int a_CAId, String a_SuperAdminCN)
            throws AuthorizationDeniedException;
}
