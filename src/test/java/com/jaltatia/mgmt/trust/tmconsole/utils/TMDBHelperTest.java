/*
 * Checks TMDBHelper's job bookkeeping on the tm-console unit. Two jobs and two failed elements of
 * the older job are written in one transaction, the newer job's start is then moved and updated,
 * and after commit the counts, the lookups by id, job name and scheduler id, and the misses are
 * checked.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.persistence.CertificateManagementJobFailedElement;
import com.jaltatia.mgmt.trust.tmconsole.persistence.CertificateManagementJobStatus;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;

import org.junit.jupiter.api.Test;

class TMDBHelperTest
{
    /**
     * Builds an unsaved job whose scheduler id is "sched-" plus the name and whose start is the
     * given millisecond time.
     */
    private static CertificateManagementJobStatus job(String a_Name, long a_Start)
    {
        CertificateManagementJobStatus job = new CertificateManagementJobStatus();
        job.setJobName(a_Name);
        job.setSchedulerJobId("sched-" + a_Name);
        job.setStartTime(new Date(a_Start));
        return job;
    }

    @Test
    void bookkeepsJobsAndTheirFailedElements() throws Exception
    {
        EntityManager em = Persistence.createEntityManagerFactory("tm-console").createEntityManager();
        TMDBHelper helper = TMDBHelper.getInstance();
        em.getTransaction().begin();
        CertificateManagementJobStatus older = job("older", 1000L);
        CertificateManagementJobStatus newer = job("newer", 2000L);
        helper.addCertMgmtJobStatus(em, older);
        helper.addCertMgmtJobStatus(em, newer);
        for (int i = 0; i < 2; i++)
        {
            CertificateManagementJobFailedElement failed = new CertificateManagementJobFailedElement();
            failed.setCertMgmtJobStatus(older);
            helper.addCertMgmtJobFailedElement(em, failed);
        }
        // Moves newer's start to 500 ms, before older's 1000, and saves it; the list below still
        // puts older first, so its order is not ascending start time.
        newer.setStartTime(new Date(500L));
        helper.updateCertMgmtJobStatus(em, newer);
        em.getTransaction().commit();

        // Ids are read after commit; older has both failed elements and newer has none.
        assertEquals(2, helper.getCountCertMgmtJobFailedElements(em, older.getId()));
        assertEquals(0, helper.getCountCertMgmtJobFailedElements(em, newer.getId()));
        assertEquals(2, helper.getAllFailedElementsForJob(em, older.getId()).size());
        List<CertificateManagementJobStatus> jobs = helper.getAllCertJobs(em);
        assertEquals("older", jobs.get(0).getJobName());
        assertEquals("newer", jobs.get(1).getJobName());
        assertEquals(older.getId().longValue(), helper.getCertJobIdFromJobName(em, "older"));
        assertEquals("newer", helper.findCertMgmtJobStatusForJobId(em, "sched-newer").getJobName());
        assertEquals("older", helper.findCertMgmtJobStatus(em, older.getId()).getJobName());
        // The three misses differ: an unknown id gives null, an unknown scheduler id lets
        // NoResultException through, and an unknown name gives TMConsoleException.
        assertNull(helper.findCertMgmtJobStatus(em, -1L));
        assertThrows(NoResultException.class, () -> helper.findCertMgmtJobStatusForJobId(em, "none"));
        assertThrows(TMConsoleException.class, () -> helper.getCertJobIdFromJobName(em, "none"));
    }
}
