package com.jaltatia.mgmt.trust.tmclient;

import java.io.Serializable;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the TM client library's signer (trusted CA) certificate.
 */
public interface SignerCert extends Serializable
{
    /**
     * @return the SHA-1 of the certificate's DER, upper-case hex without separators
     */
    String getCAFingerPrint();

    /**
     * @return the certificate as PEM text
     */
    String getCertData();

    X509Certificate getX509CertData();

    String getAlias();

    String getSCEPCAID();

    String getSCEPURL();
}
