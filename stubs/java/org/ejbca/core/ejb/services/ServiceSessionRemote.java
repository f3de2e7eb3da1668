package org.ejbca.core.ejb.services;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.ejbca.core.model.services.ServiceConfiguration;

/**
 * Stand-in for EJBCA's ServiceSessionRemote: stores services by name.
 */
public interface ServiceSessionRemote
{
    /**
     * @throws IllegalArgumentException when a service of that name exists
     */
    void addService(AuthenticationToken a_Token, String a_Name, ServiceConfiguration a_Configuration)
            throws AuthorizationDeniedException;
}
