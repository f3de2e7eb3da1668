package org.cesecore.certificates.certificateprofile;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;

/**
 * Stand-in for EJBCA's CertificateProfileSessionRemote: certificate profiles stored by name, each
 * given an id.
 */
public interface CertificateProfileSessionRemote
{
    /**
     * @return the profile, null when there is none of that name
     */
    CertificateProfile getCertificateProfile(String a_Name);

    /**
     * @return the id of the profile, 0 when there is none of that name
     */
    int getCertificateProfileId(String a_Name);

    void addCertificateProfile(AuthenticationToken a_Token, String a_Name, CertificateProfile a_Profile)
            throws AuthorizationDeniedException;

    void changeCertificateProfile(AuthenticationToken a_Token, String a_Name, CertificateProfile a_Profile)
            throws AuthorizationDeniedException;
}
