package org.cesecore.keys.token.p11.exception;

/**
 * Stand-in for EJBCA's NoSuchSlotException: a PKCS#11 slot that cannot be found; only declared
 * here, as the stand-in has soft tokens alone.
 */
public class NoSuchSlotException extends Exception
{
    private static final long serialVersionUID = 1L;
}
