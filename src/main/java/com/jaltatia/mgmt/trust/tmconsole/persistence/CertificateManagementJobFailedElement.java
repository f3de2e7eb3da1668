/*
 * JPA entity for one element that a certificate management job failed on, with a
 * provider-generated id and a many-to-one link to the CertificateManagementJobStatus of that job.
 */
package com.jaltatia.mgmt.trust.tmconsole.persistence;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * One element that a certificate management job failed on.
 */
@Entity
public class CertificateManagementJobFailedElement implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Many failure rows may point at one status row, and the foreign key column sits in this
     * entity's table.
     */
    @ManyToOne
    private CertificateManagementJobStatus certMgmtJobStatus;

    public CertificateManagementJobStatus getCertMgmtJobStatus()
    {
        return certMgmtJobStatus;
    }

    public void setCertMgmtJobStatus(CertificateManagementJobStatus a_CertMgmtJobStatus)
    {
        certMgmtJobStatus = a_CertMgmtJobStatus;
    }
}
