package org.ejbca.core.ejb.config;

import java.io.Serializable;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;

/**
 * Stand-in for EJBCA's GlobalConfigurationSessionRemote: global configurations by id.
 */
public interface GlobalConfigurationSessionRemote
{
    /**
     * @return the saved configuration of the id, a new one when none was saved (null for an id the
     *         stand-in does not know)
     */
    Serializable getCachedConfiguration(String a_ConfigurationId);

    void saveConfiguration(AuthenticationToken a_Token, Serializable a_Configuration, String a_ConfigurationId)
            throws AuthorizationDeniedException;
}
