package com.jaltatia.mgmt.trust.tmconsole.utils;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.mgmt.trust.logging.LogEventCode;
import com.jaltatia.mgmt.trust.tmclient.SignerCertImpl;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMConsoleRuntimeException;
import com.jaltatia.mgmt.trust.tmconsole.exceptions.TMInvalidInputException;
import com.jaltatia.mgmt.trust.tmconsole.persistence.CertificateManagementJobFailedElement;
import com.jaltatia.mgmt.trust.tmconsole.persistence.CertificateManagementJobStatus;
import com.jaltatia.mgmt.trust.tmconsole.persistence.Consolesignerstore;
import com.jaltatia.mgmt.trust.tmconsole.persistence.Signercertificates;

import java.sql.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;

/**
 * Stateless database helper: every method works on the EntityManager the caller passes in and
 * never begins or commits a transaction, so persist, merge and flush need an active transaction
 * supplied by the caller.
 */
public class TMDBHelper {
    private static TMDBHelper m_DBhelper = null;
    private static Logger logger = LogEventCode.getLogger();
    
    public TMDBHelper(){
    }
    /**
     * Lazily creates one shared instance; synchronized so that two threads making the first call
     * at once cannot each create one. The constructor is public, so other instances can still
     * exist; they behave the same because the class holds no per-instance state.
     */
    public static synchronized TMDBHelper getInstance(){
        if (m_DBhelper==null){
            m_DBhelper = new TMDBHelper();
        }
        return m_DBhelper;
    }
    /**
     * This method persists certificate management job status object in to the database.
     * @param em
     * @param certMgmtJobStatus
     */
    public void addCertMgmtJobStatus(EntityManager em, CertificateManagementJobStatus certMgmtJobStatus){
        // No flush here, so the insert and any constraint error may happen only at the caller's
        // flush or commit, and such an exception reaches the caller unwrapped.
        em.persist(certMgmtJobStatus);
    }
    
    /**
     * This method adds the failed entries of certificate management job to the database
     * @param em
     * @param certMgmtFailedElement
     * @throws TMConsoleException
     */
    public void addCertMgmtJobFailedElement(EntityManager em, CertificateManagementJobFailedElement certMgmtFailedElement) 
        throws TMConsoleException{
        try{
            em.persist(certMgmtFailedElement);
            // Flushing forces the insert now, so a database error is raised inside the try and
            // comes back as a TMConsoleException rather than at commit time.
            em.flush();
        }
        catch(Exception ex){
            throw new TMConsoleException(ex);
        }
    }
    
    /**
     * This method updates the certificate management job status object already existing in the database.
     * @param em
     * @param certMgmtJobStatus
     * @throws TMConsoleException
     */
    public void updateCertMgmtJobStatus(EntityManager em, CertificateManagementJobStatus certMgmtJobStatus) 
        throws TMConsoleException{
        try{
            // merge works on a managed copy and its result is discarded, so later changes to the
            // passed object are not tracked unless it is merged again.
            em.merge(certMgmtJobStatus);
        }
        catch(Exception ex){
            throw new TMConsoleException(ex);
        }
    }
    
    /**
     * This method return the number of failed certificate management job elements for a given job.
     * @param em
     * @param certMgmtJobStatusId
     * @return
     * @throws TMConsoleException
     */
    public int getCountCertMgmtJobFailedElements(EntityManager em, long certMgmtJobStatusId) 
        throws TMConsoleException{
        try{
            // The count comes back as a Number (usually Long); intValue narrows it, so a count
            // above Integer.MAX_VALUE would not be returned intact.
            Query query = em.createQuery("select count(*) from CertificateManagementJobFailedElement f where f.certMgmtJobStatus.id=:certMgmtJobStatusId");
            query.setParameter("certMgmtJobStatusId", certMgmtJobStatusId);
            Number count = (Number)query.getSingleResult();
            return (count != null) ? count.intValue() : 0;
        }
        catch(Exception ex){
            throw new TMConsoleException(ex);
        }
    }
    
    /**
     * This method finds the certificate management job status object for the given scheduled job id.
     * @param em
     * @param schedJobId
     * @return
     * @throws TMConsoleException
     */
    public CertificateManagementJobStatus findCertMgmtJobStatusForJobId(EntityManager em, String schedJobId) 
        throws TMConsoleException{
        CertificateManagementJobStatus certMgmtJobStatus = null;
        try{
            Query query = em.createQuery("select j from CertificateManagementJobStatus j where j.schedulerJobId=:schedulerJobId");
            query.setParameter("schedulerJobId", schedJobId);
            // getSingleResult throws NoResultException for zero rows and NonUniqueResultException
            // for several; neither is caught below, so both reach the caller as unchecked
            // exceptions.
            certMgmtJobStatus=(CertificateManagementJobStatus)query.getSingleResult();
            return certMgmtJobStatus;
        }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
        }
    }
    
    /**
     * This method finds the certificate management job status object by its id.
     * @param em
     * @param id
     * @return
     * @throws TMConsoleException
     */
    public CertificateManagementJobStatus findCertMgmtJobStatus(EntityManager em, long id) 
        throws TMConsoleException {
        CertificateManagementJobStatus certMgmtJobStatus=null;
        try{
            // find returns null when no row has this id, so callers must handle a null result.
            certMgmtJobStatus=em.find(CertificateManagementJobStatus.class, id);
            return certMgmtJobStatus;
        }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
        }
    }
    
    /**
     * This method checks if the signer is mapped to the given store.
     * @param em
     * @param fingerPrint
     * @param storeName
     * @return
     * @throws TMConsoleException
     */
    public boolean doesSignerandStoreExistDB(EntityManager em, String fingerPrint, String storeName) 
        throws TMConsoleException {
        boolean signerstoreExists=false;
        try{
            // Native SQL against the signerstoremap table, so these are column names, not entity
            // fields. Only whether any row matches is used.
            String queryString = "select * from signerstoremap where signerstoremap.fingerprint=:fingerPrint and signerstoremap.store_name=:storeName";
            List<?> signers = em.createNativeQuery(queryString).setParameter("fingerPrint", fingerPrint).setParameter("storeName", storeName).getResultList();
          
             if(signers.size()>0){
                    signerstoreExists=true;
            }
            return signerstoreExists;
         }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
        }
        
    }
    
    /** 
     * This method to check if the signer exists in the repository.
     * @param em
     * @param fingerPrint
     * @return
     * @throws TMConsoleException
     */
	
    public boolean doesSignerExistDB(EntityManager em, String fingerPrint) 
        throws TMConsoleException {
        boolean signerExists=false;
        try{
            String queryString = "select signer from Signercertificates signer where signer.fingerprint=:arg0";
             // True for one or more matching signers; every match is loaded just to be counted.
             List<?> signers = em.createQuery(queryString).setParameter("arg0", fingerPrint).getResultList();
            if(signers.size()>0){
                    signerExists=true;            
            }
            return signerExists;
         }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
        }
        
    }
    
    /**
     * This method to check if the store exists in the repository
     * @param em
     * @param storeName
     * @return
     * @throws TMConsoleException
     */
    public boolean doesStoreExistDB(EntityManager em, String storeName) 
        throws TMConsoleException {
        boolean storeExists=false;
        try{
            String queryString = "select store from Consolesignerstore store where store.storeName=:arg0";
             List<?> stores = em.createQuery(queryString).setParameter("arg0", storeName).getResultList();
            if(stores.size()>0){
                    storeExists=true;            
            }
            return storeExists;
         }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
        }
        
    }
    
    /**
     * This method to get the signer object from the repository.
     * @param em
     * @param fingerPrint
     * @return
     * @throws TMConsoleException
     */
    public Signercertificates findSignerDB(EntityManager em, String fingerPrint) 
        throws TMConsoleException {
        Signercertificates signer=null;
        try{
           String queryString = "select signer from Signercertificates signer where signer.fingerprint=:arg0";
             // Zero or several matches raise an unchecked exception from getSingleResult.
             // addSignerDB therefore checks doesSignerExistDB first.
             signer = (Signercertificates)em.createQuery(queryString).setParameter("arg0", fingerPrint).getSingleResult();
            return signer;
         }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
        }
        
    }
    
    /**
     * This method to get the store object from the database.
     * @param em
     * @param storeName
     * @return
     * @throws TMConsoleException
     */
    public Consolesignerstore findStoreDB(EntityManager em, String storeName) 
        throws TMConsoleException {
        Consolesignerstore store=null;
        try{
            String queryString = "select store from Consolesignerstore store where store.storeName=:arg0";
             store = (Consolesignerstore)em.createQuery(queryString).setParameter("arg0", storeName).getSingleResult();
            return store;
         }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
        }
        
    }
	
    /**
     *This method adds a new certificate store or adds an entry to existing certificate store.
     * @param em
     * @param certToAdd
     * @param storeName
     * @param pId
     * @param pDescription
     * @throws TMConsoleException
     */
    public boolean addSignerDB(EntityManager em, SignerCertImpl certToAdd, String storeName, String pId, String pDescription)
        throws TMConsoleException{
        // Four cases by whether the signer (by CA fingerprint) and the store (by trimmed name)
        // already exist. Missing rows are created and the signer is linked to the store. A null
        // storeName throws NullPointerException at trim.
        boolean addDBsucess=false;
        try{
          // Calls go through the shared instance; the result is the same as calling them on this
          // object.
          boolean signerExists=getInstance().doesSignerExistDB(em, certToAdd.getCAFingerPrint());
          boolean storeExists=getInstance().doesStoreExistDB(em, storeName.trim());
          
          
          if(signerExists && storeExists ){
              // The same message text is logged in all four branches; only the appended flags tell
              // them apart, e.g. "falsetrue" for a new signer and an existing store.
              logger.info("!signerExists && storeExists"+signerExists+storeExists );
              Signercertificates signer=getInstance().findSignerDB(em, certToAdd.getCAFingerPrint());
              Consolesignerstore store=getInstance().findStoreDB(em, storeName.trim());
              // The signer is managed, so adding to its collection is written at the next flush or
              // commit; no persist is needed.
              Set<Consolesignerstore> hashSetOfSignerStoreMaps = signer.getConsolesignerstoreCollection();
              hashSetOfSignerStoreMaps.add(store);
              signer.setConsolesignerstoreCollection(hashSetOfSignerStoreMaps);
              addDBsucess=true;
              
          }
          
         else if(signerExists==false && storeExists==true ){
              logger.info("!signerExists && storeExists"+signerExists+storeExists );
              Signercertificates sCerts= new Signercertificates();        
              sCerts.setCaid(certToAdd.getSCEPCAID());
              sCerts.setScepurl(certToAdd.getSCEPURL());
              sCerts.setSignercerts(certToAdd.getCertData());
              Date updatedatetime=new Date(System.currentTimeMillis());
              sCerts.setUpdatedatetime(updatedatetime);
              // The filter records only the store the signer was first added under; the branches
              // that link an existing signer to another store leave it unchanged.
              sCerts.setFilter(storeName.trim());
              sCerts.setFingerprint(certToAdd.getCAFingerPrint());
              
              Consolesignerstore store=getInstance().findStoreDB(em, storeName.trim());
              Set<Consolesignerstore> hashSetOfSignerStoreMaps = new HashSet<Consolesignerstore>();
              hashSetOfSignerStoreMaps.add(store);
              sCerts.setConsolesignerstoreCollection(hashSetOfSignerStoreMaps);
              // Flushing writes the signer and its map row now. Persistence errors other than
              // EntityNotFoundException are not caught and propagate unwrapped.
              em.persist(sCerts);
              em.flush(); 
              addDBsucess=true;
              
          }
          else if(signerExists==true && storeExists==false ){
              logger.info("!signerExists && storeExists"+signerExists+storeExists );
              //adding the entry to consolesignerstore table.
              Consolesignerstore cstore = new Consolesignerstore();
              cstore.setPurposeId(pId);
              cstore.setUsageDesc(pDescription);
              cstore.setStoreName(storeName.trim());        
              Date updatedatetime=new Date(System.currentTimeMillis());
              cstore.setUpdatedatetime(updatedatetime);
              // The new store is persisted and flushed before it is added to the signer's
              // collection, so its row exists before the map row that refers to it.
              em.persist(cstore);
              em.flush();
              //now entry to the map table.
              Signercertificates signer=getInstance().findSignerDB(em, certToAdd.getCAFingerPrint());
              Set<Consolesignerstore> hashSetOfSignerStoreMaps = signer.getConsolesignerstoreCollection();
              hashSetOfSignerStoreMaps.add(cstore);
              signer.setConsolesignerstoreCollection(hashSetOfSignerStoreMaps);
              
              addDBsucess=true;
          }
          else{
              //add entries to the two tables
              logger.info("!signerExists && storeExists"+signerExists+storeExists );
              Signercertificates signer= new Signercertificates();        
              signer.setCaid(certToAdd.getSCEPCAID());
              signer.setScepurl(certToAdd.getSCEPURL());
              signer.setSignercerts(certToAdd.getCertData());
              Date updatedatetime=new Date(System.currentTimeMillis());
              signer.setUpdatedatetime(updatedatetime);
              signer.setFilter(storeName.trim());
              signer.setFingerprint(certToAdd.getCAFingerPrint());
              
              //To create a new Consolesignerstore object
              Consolesignerstore cstore = new Consolesignerstore();
              cstore.setPurposeId(pId);
              cstore.setUsageDesc(pDescription);
              cstore.setStoreName(storeName.trim());        
              cstore.setUpdatedatetime(updatedatetime);
              
              // The store is persisted before the signer that references it; the single flush
              // below writes the store, the signer and the map row together.
              em.persist(cstore);
              Set<Consolesignerstore> hashSetOfSignerStoreMaps = new HashSet<Consolesignerstore>();
              hashSetOfSignerStoreMaps.add(cstore);
              signer.setConsolesignerstoreCollection(hashSetOfSignerStoreMaps);
              em.persist(signer);
              em.flush();
              addDBsucess=true;
          }
          // Every branch sets this to true, so a normal return is always true; failures surface
          // only as exceptions.
          return addDBsucess;
      }
     catch (EntityNotFoundException ex1) {
         throw new TMConsoleException("Database entity not found",ex1);
     }
        
    }
    /**
     * This method returns a list of signer information for the given certificate store name.
     * @param em
     * @param storeName
     */
    @SuppressWarnings("unchecked")
    public List<Signercertificates> getSignersDB(EntityManager em, String storeName)
        throws TMConsoleException{
        List<Signercertificates> signers=null;
        try{
            // "*" in any case selects signers without a store-name filter. A null storeName throws
            // NullPointerException.
            if(storeName.equalsIgnoreCase("*")){
               String queryString = "select signer from Signercertificates signer";
               signers = em.createQuery(queryString).getResultList();
            }
             else{
                 String queryString = "select signer from Signercertificates signer join signer.consolesignerstoreCollection store where store.storeName=:arg0";
                 signers = em.createQuery(queryString).setParameter("arg0", storeName).getResultList();
            }    
            
            return signers;
         }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
         }
     }
    
    /**
     * This method returns the certificate data for the given certificate fingerprint.
     * @param em
     * @param fingerPrint
     * @return
     * @throws TMConsoleException
     */
    public String getSignersCertDataDB(EntityManager em, String fingerPrint)
        throws TMConsoleException{
        String certData=null;
        
        try{
            String queryString = "select signer from Signercertificates signer where signer.fingerprint=:arg0";
            // Zero or several matches throw from getSingleResult and propagate unwrapped.
            Signercertificates signer = (Signercertificates)em.createQuery(queryString).setParameter("arg0", fingerPrint).getSingleResult();
            certData= signer.getSignercerts();
                    
            return certData;
         }
        catch (EntityNotFoundException ex1) {
            throw new TMConsoleException("Database entity not found",ex1);
         }
     }
    
 /**
     * This method returns the certificate data for the given certificate fingerprint.
     * @param em
     * @param fingerPrint
     * @return
     * @throws TMConsoleException
     */
    @Deprecated
    public String getSignerCertDataDB(EntityManager em, String fingerPrint)
        throws TMConsoleException{
        String certData=null;
        
        try{
            // Every exception, including the checked TMConsoleException and the one thrown just
            // below, is rethrown wrapped in the unchecked TMConsoleRuntimeException.
            certData = getInstance().getSignersCertDataDB(em, fingerPrint);
            // The length test is always true for a non-null string, so only a null value leads to
            // the invalid-input branch; an empty string is returned.
            if(certData!=null && certData.length()>=0){
              return certData;
            }else{
                throw new TMInvalidInputException("No cert with that finger print exists in the respository.");
            }
         }
        catch (Exception e) {
          throw new TMConsoleRuntimeException(e);
        }
     }
    
    /**
     * This method to get the list of all certificate jobs.
     * @return a list of all certificate jobs
     */
    @SuppressWarnings("unchecked")
    public List<CertificateManagementJobStatus> getAllCertJobs(javax.persistence.EntityManager em) 
        throws TMConsoleException{
        logger.fine("Inside TMDBHelper --->getAllCertJobs");
        List<CertificateManagementJobStatus> allCertJobs=null;
        
        // Newest jobs first by start time.
        String queryString = "select certJobs from CertificateManagementJobStatus certJobs order by certJobs.startTime desc";
        try{
            // On any failure the exception is logged at fine level and rethrown as a
            // TMConsoleException.
            allCertJobs= em.createQuery(queryString).getResultList();
        }
        catch(Exception ex){
            logger.fine("Inside TMDBHelper --->getAllCertJobs Exception ---->",ex);
            throw new TMConsoleException("Failed listing certificate jobs", ex);
        }
        return allCertJobs;
    }
    
    /**
     * This method to get the list of all failed elements of certificate job.
     * @param jobId
     * @return a list of all failed elements of certificate job.
     */
    @SuppressWarnings("unchecked")
    public List<CertificateManagementJobFailedElement> getAllFailedElementsForJob(javax.persistence.EntityManager em,long jobId){
    	logger.finest("Inside TMDBHelper --->getAllFailedElementsForJob");
        List<CertificateManagementJobFailedElement> allFailedElements=null;
        logger.finest("Inside TMDBHelper --->getAllFailedElementsForJob :: Jobid is ::" +jobId);
        try{
            // The parameter is bound to the job status primary key, not to its scheduler job id.
            Query query = em.createQuery("select j from CertificateManagementJobFailedElement j where j.certMgmtJobStatus.id=:schedulerJobId");
            query.setParameter("schedulerJobId", jobId);
            // On any failure the error is logged and null is returned, not an empty list.
            allFailedElements = query.getResultList();
            logger.finest("Inside TMDBHelper --->getAllFailedElementsForJob :: list is --->"+ allFailedElements);
        }
        catch(Exception ex){
            logger.error("Inside TMDBHelper --->getAllFailedElementsForJob Exception while egtting failed element list ---->",ex);
        }
        return allFailedElements;
    }
    
    /**
     * This method to get the id of the certificate management job object.
     * @return
     * @throws TMConsoleException
     */
    public long getCertJobIdFromJobName(javax.persistence.EntityManager em,String jobName)
        throws TMConsoleException{
    	logger.finest("Inside TMDBHelper --->getCertJobIdFromJobName   "+ jobName);
        Long jobID=null;
        try{
            Query query = em.createQuery("select j.id from CertificateManagementJobStatus j where j.jobName=:jobName");
            query.setParameter("jobName", jobName);
            // The cast assumes the id maps to Long. If no job or several jobs have this name, the
            // exception is logged and rethrown as a TMConsoleException.
            jobID=(Long) query.getSingleResult();
            
        }
        catch(Exception ex){
            logger.error("Inside TMDBHelper --->getCertJobIdFromJobName Exception ---->",ex);
            throw new TMConsoleException("No single certificate job named " + jobName, ex);
        }
        logger.finest("Inside TMDBHelper ---((Integer)jobID).intValue()--->"+ jobID);
    	
        return jobID;
    }
    
    
    
}
