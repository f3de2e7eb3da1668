package com.jaltatia.mgmt.trust.tmconsole.service;

import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.persistence.CertificateManagementJobFailedElement;
import com.jaltatia.mgmt.trust.tmconsole.persistence.CertificateManagementJobStatus;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMSchedulerConfig;
import com.jaltatia.panther.scheduler.session.PantherJob;

import java.util.HashMap;
import java.util.List;

/**
 * This is the Job scheduler interface. It schedules a job for Deploying the
 * certificates to entities sequentially based on input parameters.
 */
public interface TMSchedulerIntf extends PantherJob
{
    /**
     * Schedules a Panther job
     * 
     * @param a_SchedulerConfig
     *            Input parameters required for scheduling a job
     * @return Id of the scheduled job
     * @throws TMConsoleException
     */
    String scheduleJob(TMSchedulerConfig a_SchedulerConfig) throws TMConsoleException;

   
    /**
     * Executes the scheduled Panther job
     * 
     * @param a_Context
     *            Panther job context
     * @return Panther.Failure or Panther.Success
     */
    int execute(HashMap<Object, Object> a_Context);

    /**
     * Interrupt method for Panther job
     * 
     * @return Failure code
     */
    int interrupt();

    /**
     * @return {@link List} of certificate deployment job status objects
     * @throws TMConsoleException
     */
    List<CertificateManagementJobStatus> getAllCertJobs() throws TMConsoleException;

    /**
     * @return {@link List} of {@link CertificateManagementJobFailedElement}
     * @throws TMConsoleException
     * @param a_JobId
     */
    List<CertificateManagementJobFailedElement> getAllFailedElementsForJob(String a_JobId) throws TMConsoleException;

    /**
     * Gets the Scheduler job name
     * 
     * @return Job name
     */
    String getJobName();
}
