package com.jaltatia.panther.cert;

/**
 * Stand-in for the platform type TMConfData, which the code only names.
 */
public class TMConfData implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
}
