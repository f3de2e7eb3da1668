/*
 * Enumerates certificate management actions; ADD_TRUST is its only constant.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

public enum CertManagementAction 
{
    ADD_TRUST;
    
}
