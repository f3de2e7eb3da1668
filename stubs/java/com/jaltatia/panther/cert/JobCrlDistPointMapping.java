package com.jaltatia.panther.cert;

/**
 * Stand-in for the platform type JobCrlDistPointMapping, which the code only names.
 */
public class JobCrlDistPointMapping implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
}
