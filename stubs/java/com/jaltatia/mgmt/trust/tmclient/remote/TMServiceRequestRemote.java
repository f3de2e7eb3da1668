package com.jaltatia.mgmt.trust.tmclient.remote;

import com.jaltatia.mgmt.trust.data.TSignerStore;
import com.jaltatia.mgmt.trust.data.UpdateClusterData;
import com.jaltatia.mgmt.trust.tmclient.IDCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCert;
import com.jaltatia.mgmt.trust.tmclient.TMClientLibException;

import java.util.ArrayList;

/**
 * Stand-in for the TM client library's request interface to the TM service of a host: its signer
 * stores and their certificates, its identity certificates and its SCEP settings.
 */
public interface TMServiceRequestRemote
{
    ArrayList<TSignerStore> getTSignerStoreList() throws TMClientLibException;

    ArrayList<SignerCert> getSignerCertList(TSignerStore a_Store) throws TMClientLibException;

    /**
     * @return true when added, false when a certificate of that fingerprint is in the store already
     */
    boolean addSignerCert(TSignerStore a_Store, SignerCert a_Cert) throws TMClientLibException;

    /**
     * @return false when the store has no certificate of that alias
     */
    boolean deleteSignerCert(TSignerStore a_Store, String a_Alias) throws TMClientLibException;

    ArrayList<IDCert> getIDCertList() throws TMClientLibException;

    /**
     * @return false when the identity store named by the certificate's set name is unknown
     */
    boolean addIDCert(IDCert a_Cert) throws TMClientLibException;

    /**
     * @return false when there is no such certificate (by set name and alias)
     */
    boolean removeIDCert(IDCert a_Cert) throws TMClientLibException;

    /**
     * Makes the certificate its identity store's only default.
     *
     * @return false when there is no such certificate (by set name and alias)
     */
    boolean makeIDCertDefault(IDCert a_Cert) throws TMClientLibException;

    /**
     * Writes the SCEP URL, port and password.
     */
    boolean update(UpdateClusterData a_Data) throws TMClientLibException;
}
