package com.jaltatia.mgmt.trust.tmconsole.service;

import com.jaltatia.panther.cert.UserCertData;

import java.io.Serializable;

/**
 * Persistence contract for UserCertData, with the user name as the key for removal and lookup.
 */
public interface UserCertDataIntf extends Serializable
{
    /**
     * Persists or Updates the conf Data to persistence store. The persisted object has to be retrieved from the store again to check if 
     * the persistence or update was successful
     */
	UserCertData addorUpdateUserCertData(UserCertData a_UserCertData);

    /**
     * Removes the user certificate data from the persistence store
     * 
     * @param a_UserName
     *            user name field as input
     * @return whether the removal succeeded
     */
    boolean removeUserCertData(String a_UserName);

    
    /**
     * Looks up by the same user name key that removeUserCertData uses.
     */
    UserCertData getUserCertData(String a_UserName);
    
}
