/*
 * JPA entity for one signer certificate that the console holds, identified by its fingerprint and
 * carrying a CA id, a SCEP URL, the certificate data as a large text column, a filter and an
 * update date. The stores that should hold it form a many-to-many set through the signerstoremap
 * table: that table's fingerprint column points at this entity and its store_name column points at
 * Consolesignerstore. TMConsoleImpl reads this set in update to choose the TM stores a signer is
 * copied into. It also passes the fingerprint to TMDBHelper to fetch the certificate data.
 */
package com.jaltatia.mgmt.trust.tmconsole.persistence;

import java.io.Serializable;
import java.sql.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;

/**
 * A trusted signer certificate known to the console, keyed by its CA fingerprint and mapped to
 * the stores that hold it through the signerstoremap table.
 */
@Entity
public class Signercertificates implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The caller assigns the fingerprint. toSignerCert in TMConsoleImpl uses it as the lookup key
     * for the certificate data.
     */
    @Id
    private String fingerprint;

    private String caid;

    private String scepurl;

    @Lob
    private String signercerts;

    private Date updatedatetime;

    /**
     * Stored in column signer_filter, not in a column named filter.
     */
    @Column(name = "signer_filter")
    private String filter;

    /**
     * EAGER loads the store set together with the entity, so isInStore can read it without a
     * further query after the signer has been read.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "signerstoremap", joinColumns = @JoinColumn(name = "fingerprint"),
            inverseJoinColumns = @JoinColumn(name = "store_name"))
    private Set<Consolesignerstore> consolesignerstoreCollection;

    public String getFingerprint()
    {
        return fingerprint;
    }

    public void setFingerprint(String a_Fingerprint)
    {
        fingerprint = a_Fingerprint;
    }

    public String getCaid()
    {
        return caid;
    }

    public void setCaid(String a_Caid)
    {
        caid = a_Caid;
    }

    public String getScepurl()
    {
        return scepurl;
    }

    public void setScepurl(String a_Scepurl)
    {
        scepurl = a_Scepurl;
    }

    public String getSignercerts()
    {
        return signercerts;
    }

    public void setSignercerts(String a_Signercerts)
    {
        signercerts = a_Signercerts;
    }

    public Date getUpdatedatetime()
    {
        return updatedatetime;
    }

    public void setUpdatedatetime(Date a_Updatedatetime)
    {
        updatedatetime = a_Updatedatetime;
    }

    public String getFilter()
    {
        return filter;
    }

    public void setFilter(String a_Filter)
    {
        filter = a_Filter;
    }

    public Set<Consolesignerstore> getConsolesignerstoreCollection()
    {
        return consolesignerstoreCollection;
    }

    public void setConsolesignerstoreCollection(Set<Consolesignerstore> a_Stores)
    {
        consolesignerstoreCollection = a_Stores;
    }
}
