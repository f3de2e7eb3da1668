package org.cesecore.util;

import org.ejbca.stub.EjbcaStandIn;

/**
 * Stand-in for EJBCA's EjbRemoteHelper: finds a remote session bean by its interface; every
 * session is served by the EJBCA stand-in.
 */
public enum EjbRemoteHelper
{
    INSTANCE;

    public <T> T getRemoteSession(Class<T> a_Interface)
    {
        return a_Interface.cast(EjbcaStandIn.getInstance());
    }
}
