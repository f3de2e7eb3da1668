package com.jaltatia.panther.cert;

/**
 * Stand-in for the platform type UserCertData, which the code only names.
 */
public class UserCertData implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
}
