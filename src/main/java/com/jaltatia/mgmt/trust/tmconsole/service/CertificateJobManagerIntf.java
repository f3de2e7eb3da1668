/*
 * Contract for adding a certificate described by a certificate-management job status record,
 * together with a private-key password and scheduler configuration, and for updating a job's
 * completion status.
 */
package com.jaltatia.mgmt.trust.tmconsole.service;

import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.persistence.CertificateManagementJobStatus;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMSchedulerConfig;

public interface CertificateJobManagerIntf {

	public abstract boolean addCertificate(final CertificateManagementJobStatus a_CertJobStatus, final String a_PrivateKeyPwd, final TMSchedulerConfig a_config);

	public void updateJobCompletionStatus(long i,int j) throws TMConsoleException;

}
