package com.jaltatia.tm.ui.model;

import java.io.Serializable;

/**
 * Display model for one trusted certificate. Instances are Serializable, so every field added must
 * be serializable too. All current fields are Strings.
 */
public class TrustedCertificate implements Serializable {

	/**
	 * Default UID
	 */
	private static final long serialVersionUID = 1L;

	private String validFrom; // Not before date, at which certificate validity begins

	private String validTo; // Not after date, at which certificate validity ends

	private String keySize; // Key Size

	private String issuer; // Issuer X500 Distinguished Name

	private String fingerPrint; // Certificate fingerprint

	private String name; // Certificate store name

	private String subject;
	private String storeType; // Certificate store Type
	private String serialNumber; // Serial number for given certificate
	/**
	 * Holds "CA Certificate" or "End Entity Certificate" when it is filled from
	 * Util.getBasicConstraints.
	 */
	private String basicConstraints; // whether CA Certificate or End Entity Certificate
	private String keyUsageExtension; // Key Usage
	private String extendedKeyUsage; // Extended Key Usage

	// Entire certificate data in string form.
	private String certData;
	/**
	 * Held as text rather than a boolean. Callers must agree on the values they store here.
	 */
	private String caCert;
	private String storeDescription; // Displays Store Description

	/**
	 * Retrieval method for CA certificate flag.
	 * 
	 * @return if certificate is CA certificate
	 */
	public String getCaCert() {
		return caCert;
	}

	/**
	 * Setter method for CA certificate flag.
	 * @param caCert for setting caCert flag
	 */
	public void setCaCert(final String caCert) {
		this.caCert = caCert;
	}

	/**
	 * Retrieval method for serialized certificate data.
	 * 
	 * @return Serialized certificate data
	 */
	public String getCertData() {
		return certData;
	}

	/**
	 * Setter method for serialized certificate data
	 * 
	 * @param certData the serialized certData to set
	 */
	public void setCertData(final String certData) {
		this.certData = certData;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getStoreDescription() {
		return storeDescription;
	}

	public void setStoreDescription(String storeDescription) {
		this.storeDescription = storeDescription;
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

	public String getKeySize() {
		return keySize;
	}

	public void setKeySize(String keySize) {
		this.keySize = keySize;
	}

	/**
	 * String concatenation turns 4096 into "4096", and a null Integer into the text "null" rather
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
}
