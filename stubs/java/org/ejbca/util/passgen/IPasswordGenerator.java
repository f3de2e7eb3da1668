package org.ejbca.util.passgen;

/**
 * Stand-in for EJBCA's IPasswordGenerator: makes new random passwords.
 */
public interface IPasswordGenerator
{
    /**
     * @return a new password of a length from a_MinLength to a_MaxLength
     */
    String getNewPassword(int a_MinLength, int a_MaxLength);
}
