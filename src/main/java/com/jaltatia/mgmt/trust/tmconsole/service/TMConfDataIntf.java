package com.jaltatia.mgmt.trust.tmconsole.service;

import com.jaltatia.panther.cert.JobCrlDistPointMapping;
import com.jaltatia.panther.cert.TMConfData;

import java.io.Serializable;
import java.util.List;

/**
 * This interface defines methods to perform CRUD operations on {@link TMConfData}
 */
public interface TMConfDataIntf extends Serializable
{
    /**
     * Adds a list of {@link TMConfData} to the persistence store
     * 
     * @param a_ConfigDataList
     *            TMConfData list to persist
     */
    void addTMConfData(List<TMConfData> a_ConfigDataList);

    /**
     * Gets all {@link TMConfData} from the persistence store
     * 
     * @return all TMConfData from store
     */
    List<TMConfData> getAllTMConfData();
    
    /**
     * Gets a {@link TMConfData} from the persistence store based on the input parameters
     * 
     * @param a_EntityName
     *            name of the URI entity
     * @param a_EntityType
     *            type of the URI entity
     * @return TMConfData entry from store
     */
    TMConfData getTMConfData(String a_EntityName, String a_EntityType);

    /**
     * Removes the list of {@link TMConfData} from persistence store
     * 
     * @param a_ConfigDataListToRemove
     *            input TMConfData list to remove
     * @return whether the removal succeeded
     */
    boolean removeTMConfData(List<TMConfData> a_ConfigDataListToRemove);


    /**
     * Returns the CRL distribution point mappings kept for the named download job.
     */
    List<JobCrlDistPointMapping> getCrlDownloadData(String a_JobName);
    
    /**
     * The spelling Dowload here and below is part of the contract; implementations and callers
     * bind to these exact names, so renaming breaks both.
     */
    List<String> getCrlDowloadJobs();
    
    boolean deleteCrlDowloadJob(List<String> a_JobNameList);
    
}
