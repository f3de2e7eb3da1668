/*
 * JPA entity for one signer store, identified by its name in column store_name and carrying a
 * purpose id, a usage description and a last-update date. Signercertificates rows point at it
 * through the signerstoremap join table, and TMConsoleImpl.isInStore compares these names with the
 * names of a TM's stores.
 */
package com.jaltatia.mgmt.trust.tmconsole.persistence;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A signer store of the managed hosts, keyed by its name, with the purpose of the certificates
 * it holds.
 */
@Entity
public class Consolesignerstore implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The caller assigns the name; nothing generates it. The store_name column of signerstoremap
     * refers to this column.
     */
    @Id
    @Column(name = "store_name")
    private String storeName;

    private String purposeId;

    private String usageDesc;

    private Date updatedatetime;

    public String getStoreName()
    {
        return storeName;
    }

    public void setStoreName(String a_StoreName)
    {
        storeName = a_StoreName;
    }

    public String getPurposeId()
    {
        return purposeId;
    }

    public void setPurposeId(String a_PurposeId)
    {
        purposeId = a_PurposeId;
    }

    public String getUsageDesc()
    {
        return usageDesc;
    }

    public void setUsageDesc(String a_UsageDesc)
    {
        usageDesc = a_UsageDesc;
    }

    public Date getUpdatedatetime()
    {
        return updatedatetime;
    }

    public void setUpdatedatetime(Date a_Updatedatetime)
    {
        updatedatetime = a_Updatedatetime;
    }
}
