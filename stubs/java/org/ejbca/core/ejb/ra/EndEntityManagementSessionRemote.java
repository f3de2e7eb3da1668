package org.ejbca.core.ejb.ra;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.cesecore.certificates.endentity.EndEntityInformation;
import org.ejbca.core.model.ra.raadmin.UserDoesntFullfillEndEntityProfile;

/**
 * Stand-in for EJBCA's EndEntityManagementSessionRemote: adds and changes end entities.
 */
public interface EndEntityManagementSessionRemote
{
    /**
     * @param a_ClearPassword whether the password is kept in clear, so that findUser shows it
     * @throws UserDoesntFullfillEndEntityProfile when the end entity's CA or certificate profile
     *         is not one its end entity profile allows
     */
    void addUser(AuthenticationToken a_Token, EndEntityInformation a_User, boolean a_ClearPassword)
            throws AuthorizationDeniedException, UserDoesntFullfillEndEntityProfile;

    /**
     * As addUser, for an existing end entity; a null password keeps the one it has.
     */
    void changeUser(AuthenticationToken a_Token, EndEntityInformation a_User, boolean a_ClearPassword)
            throws AuthorizationDeniedException, UserDoesntFullfillEndEntityProfile;

    void setClearTextPassword(AuthenticationToken a_Token, String a_Username, String a_Password)
            throws AuthorizationDeniedException;
}
