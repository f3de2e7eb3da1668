/*
 * Holds one row of a tree table: display copies of a certificate's service name, common name,
 * expiry date, expired flag and description, the IdentityCertificate behind the row, a list of
 * child rows, and selection flags. Children added through addChild set hasChildren, while
 * setChildNodes or edits to the list from getChildNodes leave the flag as it was.
 */
package com.jaltatia.tm.ui.model;

import java.util.ArrayList;

public class IdentityCertificateTypeView {
	String serviceName; // Displays Service Name
	String commonName; // Displays Common Name
	String validTo; // Displays Expire Date
	String expired; // Displays if certificate is expired or not in Yes/No string
	String serviceDescription; // Displays Service Description
	/**
	 * The no-argument constructor keeps this fresh, empty IdentityCertificate, so
	 * getIdentityCertificate returns null only if null is passed in.
	 */
	IdentityCertificate identityCertificate = new IdentityCertificate();
	private ArrayList<IdentityCertificateTypeView> childNodes = new ArrayList<>(); // Displays Child node list in Tree Table
	private boolean hasChildren = false; // Checks for the existence of the Child nodes.
	/**
	 * Both flags start as FALSE, so their getters return null only after a caller sets null.
	 */
	private Boolean selected = Boolean.FALSE;
	private Boolean triState = Boolean.FALSE;

	public IdentityCertificateTypeView() {
	}

	public IdentityCertificateTypeView(IdentityCertificate identityCertificate,
			String serviceName, String commonName, String validTo,
			String expired, String serviceDescription) {
		this.identityCertificate = identityCertificate;
		this.serviceName = serviceName;
		this.commonName = commonName;
		this.validTo = validTo;
		this.expired = expired;
		this.serviceDescription = serviceDescription;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public String getCommonName() {
		return commonName;
	}

	public String getValidTo() {
		return validTo;
	}

	public String getExpired() {
		return expired;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	/**
	 * Stores the given value in expired; this is the only method that changes expired after
	 * construction.
	 */
	public void getExpired(String expired) {
		this.expired = expired;
	}

	/**
	 * Returns the list itself, so rows added through it do not update hasChildren.
	 */
	public ArrayList<IdentityCertificateTypeView> getChildNodes() {
		return this.childNodes;
	}

	/**
	 * Replaces the list without changing hasChildren, so callers must set that flag to match.
	 */
	public void setChildNodes(ArrayList<IdentityCertificateTypeView> childNodes) {
		this.childNodes = childNodes;
	}

	public void addChild(IdentityCertificateTypeView identityCertificateTypeView) {
		this.childNodes.add(identityCertificateTypeView);
		// Right after an add the list holds at least one row, so this sets hasChildren to true;
		// nothing in this class sets it back to false.
		if (this.childNodes.size() > 0) {
			setHasChildren(true);
		}
	}

	public boolean isHasChildren() {
		return this.hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public Boolean getSelected() {
		return this.selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Boolean getTriState() {
		return this.triState;
	}

	public void setTriState(Boolean triState) {
		this.triState = triState;
	}

	public IdentityCertificate getIdentityCertificate() {
		return this.identityCertificate;
	}

	public void setIdentityCertificate(
			IdentityCertificate identityCertificate) {
		this.identityCertificate = identityCertificate;
	}
}
