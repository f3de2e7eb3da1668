package org.ejbca.core.model.ra.raadmin;

/**
 * Stand-in for EJBCA's UserDoesntFullfillEndEntityProfile: an end entity that its end entity
 * profile does not allow.
 */
public class UserDoesntFullfillEndEntityProfile extends Exception
{
    private static final long serialVersionUID = 1L;

    public UserDoesntFullfillEndEntityProfile(String a_Message)
    {
        super(a_Message);
    }
}
