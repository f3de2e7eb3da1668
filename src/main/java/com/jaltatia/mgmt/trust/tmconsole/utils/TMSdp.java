package com.jaltatia.mgmt.trust.tmconsole.utils;

import java.io.Serializable;
import java.security.Principal;

/**
 * This is a POJO object representing the Certificate Management system
 */
public class TMSdp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_URL = null;

    private String m_Type = null;

    private String m_Username = null;

    private String m_Password = null;

    /**
     * Both certificate arrays are stored and returned as the same array objects, so a caller
     * changing an element changes this object too.
     */
    private String[] m_Trusted = null;

    private String[] m_Identity = null;

    private String m_IpAddress = null;

    private String m_Port = null;

    private String displayKey;

    private String fqdn;

    /**
     * Held as a String rather than a boolean; it reads "true" until a setter changes it.
     */
    private String isSSL = "true";

    /**
     * Not transient, so serializing a TMSdp whose Principal implementation is not Serializable
     * throws NotSerializableException.
     */
    @Deprecated
    private Principal m_Principal;

    public TMSdp() {
    }

    @Deprecated
    public Principal getPrincipal() {
        return m_Principal;
    }

    @Deprecated
    public void setPrincipal(Principal a_Principal) {
        m_Principal = a_Principal;
    }

    /**
     * Get the SDP Type
     * 
     * @return
     */
    public String getSDP_TYPE() {
        return m_Type;
    }

    /**
     * Set the SDP Type
     * 
     * @param a_Type
     */
    public void setSDP_TYPE(String a_Type) {
        m_Type = a_Type;
    }

    /**
     * Get the SDP URL
     * 
     * @return
     */
    public String getSDP_URL() {
        return m_URL;
    }

    /**
     * Set the SDP URL
     * 
     * @param a_URL
     */
    public void setSDP_URL(String a_URL) {
        m_URL = a_URL;
    }

    /**
     * @return the displayKey
     */
    public String getDisplayKey() {
        return displayKey;
    }

    /**
     * @param displayKey the displayKey to set
     */
    public void setDisplayKey(String displayKey) {
        this.displayKey = displayKey;
    }

    /**
     * @return the fqdn
     */
    public String getFqdn() {
        return fqdn;
    }

    /**
     * @param fqdn the fqdn to set
     */
    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    /**
     * @return the isSSL
     */
    public String getIsSSL() {
        return isSSL;
    }

    /**
     * @param isSSL the isSSL to set
     */
    public void setIsSSL(String isSSL) {
        this.isSSL = isSSL;
    }

    /**
     * The password is an ordinary field, so it is written out with the rest of the object when
     * serialized.
     */
    @Deprecated
    public String getSDP_PASSWORD() {
        return m_Password;
    }

    @Deprecated
    public void setSDP_PASSWORD(String a_Password) {
        m_Password = a_Password;
    }

    @Deprecated
    public String getSDP_USERNAME() {
        return m_Username;
    }

    @Deprecated
    public void setSDP_USERNAME(String a_Username) {
        m_Username = a_Username;
    }

    @Deprecated
    public String getIpAddr() {
        return m_IpAddress;
    }

    @Deprecated
    public void setIpAddr(String m_IpAddress) {
        this.m_IpAddress = m_IpAddress;
    }

    /**
     * Get the SDP port
     * 
     * @return
     */
    @Deprecated
    public String getPort() {
        return m_Port;
    }

    /**
     * Set the SDP port
     * 
     * @param port
     */
    @Deprecated
    public void setPort(String port) {
        this.m_Port = port;
    }

    /**
     * Get the certificates for the STORE_TYPE_IDENTITY
     * 
     * @return
     */
    @Deprecated
    public String[] getSTORE_TYPE_IDENTITY() {
        return m_Identity;
    }

    /**
     * Set the certificates for the STORE_TYPE_IDENTITY
     * 
     * @param a_Identity
     */
    @Deprecated
    public void setSTORE_TYPE_IDENTITY(String[] a_Identity) {
        m_Identity = a_Identity;
    }

    /**
     * Get the certificates for the STORE_TYPE_TRUSTED
     * 
     * @return
     */
    @Deprecated
    public String[] getSTORE_TYPE_TRUSTED() {
        return m_Trusted;
    }

    /**
     * Set the certificates for the STORE_TYPE_TRUSTED
     * 
     * @param a_Trusted
     */
    @Deprecated
    public void setSTORE_TYPE_TRUSTED(String[] a_Trusted) {
        m_Trusted = a_Trusted;
    }

    /**
     * String representation of SDP
     */
    public String toString() {
        // Shows only type and URL, never credentials or address fields; a new instance prints "SDP
        // [null@null]".
        return "SDP [" + m_Type + "@" + m_URL + "]";
    }
}
