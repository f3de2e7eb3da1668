/*
 * Holds the settings for a scheduled certificate operation as a serializable bean, built up
 * through setters. No field is checked or defaulted, so every getter returns null (or the value
 * last set) and callers must handle unset values.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import java.io.Serializable;
import java.util.List;

public class TMSchedulerConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String user;
    /**
     * Typed as Object so any certificate form fits; readers must cast it to the type the writer
     * stored.
     */
    private Object certObject;
    /**
     * The list reference is stored and returned as is, so changes made through either side show in
     * the config.
     */
    private List<String> hostAddresses;
    private TMSdp sdp;
    private String certImportMode;
    private CertManagementAction certMgmtAction;
    private String storeType;
    /**
     * A string job id, the same kind that TMDBHelper.findCertMgmtJobStatusForJobId takes to find a
     * job's status record.
     */
    private String schedJobId;
    
    public TMSchedulerConfig() {
        super();
    }
    public String getUser() {
        return user;
    }
    public void setUser(String user) {
        this.user = user;
    }
    public Object getCertObject() {
        return certObject;
    }
    
    public void setCertObject(Object certObject) {
        this.certObject = certObject;
    }
    
    public List<String> getHostAddresses() {
        return hostAddresses;
    }
    public void setHostAddresses(List<String> hostAddresses) {
        this.hostAddresses = hostAddresses;
    }
    public TMSdp getSdp() {
        return sdp;
    }
    public void setSdp(TMSdp sdp) {
        this.sdp = sdp;
    }
    public String getCertImportMode() {
        return certImportMode;
    }
    public void setCertImportMode(String certImportMode) {
        this.certImportMode = certImportMode;
    }
    public CertManagementAction getCertMgmtAction() {
        return certMgmtAction;
    }
    public void setCertMgmtAction(CertManagementAction certMgmtAction) {
        this.certMgmtAction = certMgmtAction;
    }
    public String getStoreType() {
        return storeType;
    }
    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }
    
    public String getSchedJobId() {
        return schedJobId;
    }
    
    public void setSchedJobId(String schedJobId) {
        this.schedJobId = schedJobId;
    }
    
}
