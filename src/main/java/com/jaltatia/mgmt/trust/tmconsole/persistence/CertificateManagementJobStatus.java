/*
 * JPA entity recording one certificate management job: the scheduler's id for the job, a job name
 * and a start time, under an id that the persistence provider generates.
 */
package com.jaltatia.mgmt.trust.tmconsole.persistence;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The status of one scheduled certificate management job.
 */
@Entity
public class CertificateManagementJobStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Generated when the entity is persisted, so getId returns null for a status that has not been
     * persisted yet.
     */
    @Id
    @GeneratedValue
    private Long id;

    private String schedulerJobId;

    private String jobName;

    /**
     * TIMESTAMP keeps both the date and the time of day when the start time is stored.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date startTime;

    public Long getId()
    {
        return id;
    }

    public String getSchedulerJobId()
    {
        return schedulerJobId;
    }

    public void setSchedulerJobId(String a_SchedulerJobId)
    {
        schedulerJobId = a_SchedulerJobId;
    }

    public String getJobName()
    {
        return jobName;
    }

    public void setJobName(String a_JobName)
    {
        jobName = a_JobName;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date a_StartTime)
    {
        startTime = a_StartTime;
    }
}
