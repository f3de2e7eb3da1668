package com.jaltatia.tm.ui.model;

import com.jaltatia.mgmt.trust.tmclient.IDCert;

/**
 * Display model for one identity certificate. Every attribute is held as preformatted text, so
 * sorting or comparing these fields works on strings, not on dates or numbers.
 */
public class IdentityCertificate {

	private String validFrom; // Not before date, at which certificate validity begins

	private String validTo; // Not after date, at which certificate validity ends

	/**
	 * Expected to hold "Yes" or "No". getExpiredStringStyleClass compares it against "Yes"
	 * exactly.
	 */
	private String expired; // Indicates if certificate is expired Yes/No

	private String keySize; // Key Size

	private String issuer; // Issuer X500 Distinguished Name

	private String fingerPrint; // Certificate fingerprint

	private String name; // Certificate store name
	
	private String serialNumber;

	private String subjectAlternativeName;
	private String subject;
	private String storeType; // Certificate store Type
	private String basicConstraints; // whether CA certificate or End entity certificate
	private String keyUsageExtension; // KeyUsage extension for given certificate
	private String extendedKeyUsage; // Extended Key usage for given certificate

	private String certData; // Encoded certificate data
	private String serviceName; // Displays Service Name
	private String commonName; // Displays Common Name
	private String serviceDescription; // Displays Service Description

	private String parentIDCert; // Displays parent Certificate for given Certificate 

	/**
	 * Starts false, so a new object counts as an existing certificate until this is set.
	 */
	private boolean certificateNotExist; // If certificate does not exist, certificateNotExist flag is set to true
	/**
	 * Starts at 1, so an object whose setter is never called reports a maximum of one certificate.
	 */
	private int serviceCertificateMaxCount = 1; // Displays Maximum number of certificates

	/**
	 * Holds the source object next to the flattened strings. The other fields are not recomputed
	 * from it when it changes.
	 */
	private IDCert idCert;

	/**
	 * Stays 0 until set.
	 */
	private int certificateNumber; // Display number for given certificate

	public String getSubjectAlternativeName() {
		return subjectAlternativeName;
	}

	public void setSubjectAlternativeName(String subjectAlternativeName) {
		this.subjectAlternativeName = subjectAlternativeName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	/**
	 * Only the exact, case-sensitive value "Yes" selects the expired style. A null, "No", "yes" or
	 * any other value falls back to "validCertificate".
	 */
	public String getExpiredStringStyleClass() {
		String styleClass = "validCertificate";
		if ("Yes".equals(expired)) {
			styleClass = "expiredCertificate";
		}
		return styleClass;
	}

	/**
	 * The id is the decimal text of hashCode(), for example "12345678". It carries no certificate
	 * data, so two objects for the same certificate can get different ids.
	 */
	public String getId() {
		return this.hashCode() + "";
	}

	public String getKeySize() {
		return keySize;
	}

	public void setKeySize(String keySize) {
		this.keySize = keySize;
	}

	/**
	 * String concatenation turns 2048 into "2048", and a null Integer into the text "null" rather
	 * than a null field.
	 */
	public void setKeySize(Integer keySize) {
		this.keySize = keySize + "";
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public String getCertData() {
		return certData;
	}

	public void setCertData(String certData) {
		this.certData = certData;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getBasicConstraints() {
		return basicConstraints;
	}

	public void setBasicConstraints(String basicConstraints) {
		this.basicConstraints = basicConstraints;
	}

	public String getKeyUsageExtension() {
		return keyUsageExtension;
	}

	public void setKeyUsageExtension(String keyUseExtension) {
		this.keyUsageExtension = keyUseExtension;
	}

	public String getExtendedKeyUsage() {
		return extendedKeyUsage;
	}

	public void setExtendedKeyUsage(String extendedKeyUsage) {
		this.extendedKeyUsage = extendedKeyUsage;
	}
	
	/**
	 * get the IDCert object
	 * 
	 * @return IDCert object
	 */
	public IDCert getIdCert() {
		return idCert;
	}

	/**
	 * set the IDCert object
	 * 
	 * @param idCert idCert object
	 */
	public void setIdCert(IDCert idCert) {
		this.idCert = idCert;
	}
	
	/**
	 * Getting Parent Certificate 
	 * 
	 * @return String IdCert
	 */
	public String getParentIDCert() {
		return this.parentIDCert;
	}

	/**
	 * setting Parent Certificate 
	 * 
	 * @param parentIDCert
	 */
	public void setParentIDCert(final String parentIDCert) {
		this.parentIDCert = parentIDCert;
	}

	/** 
	 * Getting ServiceCertificate max count.
	 * 
	 * @return int value
	 */
	public int getServiceCertificateMaxCount() {
		return this.serviceCertificateMaxCount;
	}

	/**
	 * Setting ServiceCertificate max count.
	 *  
	 * @param serviceCertificateMaxCount int value
	 */
	public void setServiceCertificateMaxCount(int serviceCertificateMaxCount) {
		this.serviceCertificateMaxCount = serviceCertificateMaxCount;
	}

	/**
	 * get whether the certificate exist or not.
	 * 
	 * @return boolean value
	 */
	public boolean getCertificateNotExist() {
		return this.certificateNotExist;
	}

	/**
	 * setting whether the certificate exist or not.
	 * 
	 * @param certificateNotExist if certificate does not exist then boolean is set to true
	 */
	public void setCertificateNotExist(final boolean certificateNotExist) {
		this.certificateNotExist = certificateNotExist;
	}

	/**
	 * Getting certificateNumber for given certificate
	 * 
	 * @return int
	 */
	public int getCertificateNumber() {
		return certificateNumber;
	}

	/**
	 * Setting certificateNumber for given certificate
	 * 
	 * @param certificateNumber
	 */
	public void setCertificateNumber(int certificateNumber) {
		this.certificateNumber = certificateNumber;
	}
}
