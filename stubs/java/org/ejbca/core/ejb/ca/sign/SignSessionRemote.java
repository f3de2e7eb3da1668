package org.ejbca.core.ejb.ca.sign;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Collection;

import javax.security.auth.login.FailedLoginException;

import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.cesecore.certificates.ca.CADoesntExistsException;
import org.cesecore.keys.token.CryptoTokenOfflineException;

/**
 * Stand-in for EJBCA's SignSessionRemote: issues certificates and hands out CA chains.
 */
public interface SignSessionRemote
{
    /**
     * Issues a certificate for the public key to the end entity, signed by its CA under its
     * certificate profile.
     *
     * @throws FailedLoginException when there is no such end entity or the password is not its own
     */
    Certificate createCertificate(AuthenticationToken a_Token, String a_Username, String a_Password, PublicKey a_Key)
            throws AuthorizationDeniedException, FailedLoginException, CADoesntExistsException,
            CryptoTokenOfflineException;

    /**
     * @return the CA's certificate chain, the CA's own certificate first
     */
    Collection<Certificate> getCertificateChain(AuthenticationToken a_Token, int a_CAId)
            throws AuthorizationDeniedException, CADoesntExistsException;
}
