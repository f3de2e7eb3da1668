package org.cesecore.certificates.endentity;

/**
 * Stand-in for EJBCA's EndEntityTypes: the kinds an end entity can be.
 */
public enum EndEntityTypes
{
    ADMINISTRATOR
}
