package org.cesecore.authentication.tokens;

import java.io.Serializable;

/**
 * Stand-in for EJBCA's AuthenticationToken: the caller's credential handed to every session call;
 * the token itself answers whether it may use a resource ("/" is every resource).
 */
public abstract class AuthenticationToken implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * @return whether this token may use the resource
     */
    public abstract boolean isAuthorized(String a_Resource);
}
