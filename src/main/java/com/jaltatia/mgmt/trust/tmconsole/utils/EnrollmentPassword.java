/*
 * Serializable holder for SCEP enrollment password details: the external password, its remaining
 * time, a remaining enrollment count, a user name and the password change time.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import java.io.Serializable;

/**
 * The class which holds the SCEP Enrollment password details.
 *
 * 
 */
public class EnrollmentPassword implements Serializable
{
	/**
	 * The fields are public and the accessors do no validation, so a value read here is whatever
	 * was last assigned by any route.
	 */
	public String externalScepPassword;
	public long externalScepPasswordTimeRemaining;
	/**
	 * Only reachable through deprecated accessors; it stays 0 unless set.
	 */
	public int externalScepRemainingEnrollments;
	public String smgrUserName;
	public long passwordChangeTime;
	
	public String getExternalScepPassword()
	{
		return externalScepPassword;
	}
	public void setExternalScepPassword(String externalScepPassword)
	{
		this.externalScepPassword = externalScepPassword;
	}
	public long getExternalScepPasswordTimeRemaining()
	{
		return externalScepPasswordTimeRemaining;
	}
	public void setExternalScepPasswordTimeRemaining(long externalScepPasswordTimeRemaining)
	{
		this.externalScepPasswordTimeRemaining = externalScepPasswordTimeRemaining;
	}
	public String getSmgrUserName()
    {
        return smgrUserName;
    }
    public void setSmgrUserName(String smgrUserName)
    {
        this.smgrUserName = smgrUserName;
    }
    public long getPasswordChangeTime()
    {
        return passwordChangeTime;
    }
    public void setPasswordChangeTime(long passwordChangeTime)
    {
        this.passwordChangeTime = passwordChangeTime;
    }
	/**
	 * @return int
	 */
    @Deprecated
	public int getExternalScepRemainingEnrollments()
	{
		return externalScepRemainingEnrollments;
	}
    @Deprecated
	public void setExternalScepRemainingEnrollments(int externalScepRemainingEnrollments)
	{
		this.externalScepRemainingEnrollments = externalScepRemainingEnrollments;
	}
}
