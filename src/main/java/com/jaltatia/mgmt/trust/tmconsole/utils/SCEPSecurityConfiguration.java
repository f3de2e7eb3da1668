package com.jaltatia.mgmt.trust.tmconsole.utils;

/**
 * SCEP local domain security configuration POJO (Plain Old Java Object).
 *
 */
public class SCEPSecurityConfiguration {

    /**
     * User name.
     */
    private String userName;

    /**
     * External SCEP password.
     */
    private String externalScepPassword;

    /**
     * Time (in seconds) remaining for the external SCEP password.
     */
    private long externalScepPasswordTimeRemaining;

    /**
     * Number of remaining external SCEP enrollments.
     */
    private int externalScepRemainingEnrollments;

    /**
     * SMGR user name.
     */
    private String smgrUserName;

    /**
     * Password change timestamp
     */
    private long passwordChangeTimestamp;

    /**
     * Constructor
     *
     * @param userName
     *            Non-null, non-empty user name.
     */
    public SCEPSecurityConfiguration(String userName) {
        // Null is tested before length(), so a null name gets IllegalArgumentException rather than
        // NullPointerException. The message shows the rejected value, for example "null".
        if (userName == null || userName.length() == 0) {
            throw new IllegalArgumentException(
                    "A valid user name is required: " + userName);
        }

        setUserName(userName);
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the externalScepPassword
     */
    public String getExternalScepPassword() {
        return externalScepPassword;
    }

    /**
     * @param externalScepPassword
     *            the externalScepPassword to set
     */
    public void setExternalScepPassword(String externalScepPassword) {
        this.externalScepPassword = externalScepPassword;
    }

    /**
     * @return the externalScepPasswordTimeRemaining: the amount of time (in
     *         seconds) left before the password changes.
     */
    public long getExternalScepPasswordTimeRemaining() {
        return externalScepPasswordTimeRemaining;
    }

    /**
     * @param timeRemaining
     *            the externalScepPasswordTimeRemaining to set: the amount of
     *            time (in seconds) left before the password changes. Must be
     *            greater than or equal to 0.
     */
    public void setExternalScepPasswordTimeRemaining(long timeRemaining) {
        // Zero is accepted. Only negative values are rejected, and the stored value is left
        // unchanged when that happens.
        if (timeRemaining < 0) {
            throw new IllegalArgumentException(
                    "Invalid remaining time. Value must be greater than or equal to 0: "
                            + timeRemaining);
        }

        this.externalScepPasswordTimeRemaining = timeRemaining;
    }

    /**
     * @return the externalScepRemainingEnrollments: the number of enrollments
     *         left.
     */
    public int getExternalScepRemainingEnrollments() {
        return externalScepRemainingEnrollments;
    }

    /**
     * @param enrollmentsAllowed
     *            the externalScepRemainingEnrollments to set: the number of
     *            enrollments left. Must be greater than or equal to 0.
     */
    public void setExternalScepRemainingEnrollments(int enrollmentsAllowed) {
        // Zero remaining enrollments is valid. A negative count throws and leaves the previous
        // count in place.
        if (enrollmentsAllowed < 0) {
            throw new IllegalArgumentException(
                    "Invalid allowed enrollments. Value must be greater than or equal to 0: "
                            + enrollmentsAllowed);
        }

        this.externalScepRemainingEnrollments = enrollmentsAllowed;
    }

    /**
     * @return the smgrUserName
     */
    public String getSmgrUserName() {
        return smgrUserName;
    }

    /**
     * @param smgrUserName
     *            the smgrUserName to set
     */
    public void setSmgrUserName(String smgrUserName) {
        this.smgrUserName = smgrUserName;
    }

    /**
     * @return the passwordChangeTimestamp
     */
    public long getPasswordChangeTimestamp() {
        return passwordChangeTimestamp;
    }

    /**
     * @param passwordChangeTimestamp
     *            the passwordChangeTimestamp to set
     */
    public void setPasswordChangeTimestamp(long passwordChangeTimestamp) {
        // Stored as given with no range check, unlike the two counters above.
        this.passwordChangeTimestamp = passwordChangeTimestamp;
    }

    @Override
    public String toString() {
        // Leaves out the password, the SMGR user name and the change timestamp, so logging this
        // object does not print the password. Example output: "SCEPSecurityConfiguration:
        // userName=x, externalPasswordTimeRemaining=30 (sec), externalRemainingEnrollments=2".
        return this.getClass().getSimpleName() + ": userName="
                + this.userName
                + ", externalPasswordTimeRemaining="
                + this.externalScepPasswordTimeRemaining
                + " (sec), externalRemainingEnrollments="
                + this.externalScepRemainingEnrollments;
    }
}
