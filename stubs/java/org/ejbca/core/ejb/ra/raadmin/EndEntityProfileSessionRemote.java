package org.ejbca.core.ejb.ra.raadmin;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.ejbca.core.model.ra.raadmin.EndEntityProfile;

/**
 * Stand-in for EJBCA's EndEntityProfileSessionRemote: end entity profiles stored by name, each
 * given an id.
 */
public interface EndEntityProfileSessionRemote
{
    /**
     * @return the profile, null when there is none of that name
     */
    EndEntityProfile getEndEntityProfile(String a_Name);

    /**
     * @return the profile, null when there is none of that id
     */
    EndEntityProfile getEndEntityProfile(int a_Id);

    /**
     * @return the id of the profile, 0 when there is none of that name
     */
    int getEndEntityProfileId(String a_Name);

    void addEndEntityProfile(AuthenticationToken a_Token, String a_Name, EndEntityProfile a_Profile)
            throws AuthorizationDeniedException;
}
