package org.ejbca.core.ejb;

/**
 * Stand-in for EJBCA's ServiceLocatorException: a remote service that cannot be located; only
 * declared here, as the stand-in runs in the caller's JVM.
 */
public class ServiceLocatorException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
