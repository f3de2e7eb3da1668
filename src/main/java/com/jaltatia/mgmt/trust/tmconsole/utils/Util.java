package com.jaltatia.mgmt.trust.tmconsole.utils;

import com.jaltatia.security.iam.JaltatiaPrincipal;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * This class contains common utility methods.
 */
public class Util {
	
	
	// Map for storing and returning the extended key usages as readable text
	private static Map<String, String> extendedKeyUsageMap;
	
	// Array containing key usage as readable text
	private static String[] keyUsageTextArray = new String[] { "Digital Signature", 
			   "Content Commitment", 
			   "Key Encipherment", 
			   "Data Encipherment", 
			   "Key Agreement", 
			   "Key Cert Sign", 
			   "CRL Sign", 
			   "Encipher Only", 
			   "Decipher Only" };
	
	
	// Initialise Extended Key Usage mappings (OID with description text)
	static {
		// The map is filled in a local variable and only then published through the unmodifiable
		// wrapper. The static field therefore never refers to a half-filled or writable map.
		Map<String, String> extKeyUsagesMap = new HashMap<>();
		// Keys must be dotted OID strings written exactly like this. Lookups are exact string
		// matches, and an OID not listed here is shown as its raw text.
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.1", "Server Authentication");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.2", "Client Authentication");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.3", "Code Signing");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.4", "Email Protection");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.5", "IP Security End System");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.6", "IP Security Tunnel Termination");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.7", "IP Security User");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.8", "Time Stamping");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.9", "OCSP Signer");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.13", "EAP over PPP");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.14", "EAP over LAN (EAPOL)");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.15", "SCVP Server");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.16", "SCVP Client");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.17", "Internet Key Exchange for IPsec");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.20", "SIP Domain");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.21", "SSH Client");
		extKeyUsagesMap.put("1.3.6.1.5.5.7.3.22", "SSH Server");
		extKeyUsagesMap.put("1.3.6.1.4.1.311.20.2.2", "MS Smart Card Logon");
		extKeyUsagesMap.put("1.3.6.1.4.1.311.10.3.12", "MS Document Signing");
		extKeyUsagesMap.put("1.3.6.1.4.1.311.2.1.21", "MS Individual Code Signing");
		extKeyUsagesMap.put("1.3.6.1.4.1.311.2.1.22", "MS Commercial Code Signing");
		extKeyUsagesMap.put("1.3.6.1.4.1.311.10.3.4", "MS Encrypted File System (EFS)");
		extKeyUsagesMap.put("1.3.6.1.4.1.311.10.3.4.1", "MS EFS Recovery");
		extKeyUsagesMap.put("2.16.840.1.113741.1.2.3", "Intel AMT management");
		extKeyUsagesMap.put("0.4.0.2231.3.0", "ETSI TSL Signing");
		extKeyUsagesMap.put("1.2.840.113583.1.1.5", "PDF Signing");
		extKeyUsagesMap.put("1.2.203.7064.1.1.369791.1", "CSN 369791 TLS client");
		extKeyUsagesMap.put("1.2.203.7064.1.1.369791.2", "CSN 369791 TLS server");
		extKeyUsagesMap.put("1.3.6.1.5.2.3.4", "Kerberos Client Authentication");
		extKeyUsagesMap.put("1.3.6.1.5.2.3.5", "Kerberos KDC (Key Distribution Center)");
		extKeyUsagesMap.put("2.23.136.1.1.3", "ICAO Master List Signing");
		// Make the map unmodifiable to prevent accidental change.
		extendedKeyUsageMap = Collections.unmodifiableMap(extKeyUsagesMap);
	}

	/**
	 * Check the basic constraints extension from the X509Certificate and returns
	 * "CA Certificate" if basic constraint is other than -1, else "End Entity Certificate".
	 * 
	 * @param x509cert X509Certificate object
	 * @return String "CA Certificate" or "End Entity Certificate"
	 */
	public static String getBasicConstraints(X509Certificate x509cert) {
		// X509Certificate.getBasicConstraints returns -1 for a non-CA certificate. For a CA it
		// returns the path length, or Integer.MAX_VALUE when no limit is set. Any value other than
		// -1 is classed as a CA here.
		String extensionString = "CA Certificate";

		if (x509cert != null) {
			if (x509cert.getBasicConstraints() == -1) {
				extensionString = "End Entity Certificate";
			}
		}

		return extensionString;
	}

	/**
	 * Generate the KeyUsage string from the boolean array and return.
	 * 
	 * @param booleanArray boolean array
	 * @return String key usage string
	 */
	public static String getKeyUsage(boolean[] booleanArray) {
		// A null array, or one with no true entries, yields "". For example, {true, false, true}
		// yields "Digital Signature, Key Encipherment".
		String keyUsageString = "";

		if (booleanArray != null) {
			for (int i = 0; i < booleanArray.length; i++) {
				if (booleanArray[i]) {
					if (keyUsageString.equals("")) {
						keyUsageString = getKeyUsageTextArray()[i];
					} else {
						keyUsageString = keyUsageString + ", "
								+ getKeyUsageTextArray()[i];
					}
				}
			}
		}

		return keyUsageString;
	}
	/**
	 * Key Usage Text Array
	 * 
	 * @return String[] key usage text array
	 */
	private static String[] getKeyUsageTextArray() {
		return keyUsageTextArray;
	}

	/**
	 * This method takes the Extended Key strings and maps (if possible) the OIDs to their known text representation.
	 * 
	 * @param extUsage List of String containing the strings for the extended key usage.
	 * @return A comma-separated String containing textual representation of the key extended key usages.
	 */
	public static String getExtendedKeyUsage(List<String> extUsage) {
		// A null list yields "". Unknown OIDs pass through unchanged, so ["1.3.6.1.5.5.7.3.1",
		// "1.2.3"] gives "Server Authentication, 1.2.3".
		String strExtendedKeyUsage = "";
		if (extUsage != null) {
			for (String currentExtUsageString : extUsage) {
				if ("".equals(strExtendedKeyUsage)) {
					strExtendedKeyUsage = getExtendedKeyUsageMap().getOrDefault(currentExtUsageString, currentExtUsageString);
				} else {
					strExtendedKeyUsage = strExtendedKeyUsage + ", " + getExtendedKeyUsageMap().getOrDefault(currentExtUsageString, currentExtUsageString);
				}
			}
		}

		return strExtendedKeyUsage;
	}

	/**
	 * Accessor for the Extended Key Usage map.
	 * 
	 * @return the extendedKeyUsageMap
	 */
	private static Map<String, String> getExtendedKeyUsageMap() {
		return extendedKeyUsageMap;
	}

	/**
	 * Retrieves the currently logged on user.
	 * @return A String object containing the username attached to the HTTP(s) request.
	 */
	public static String getLoggedInUser() {
		// The username from JaltatiaPrincipal takes priority. Other principals fall back to
		// getName(). The result is null when there is no principal or it has no name.
		Principal jaltatiaPrincipal = FacesContext.getCurrentInstance().getExternalContext().getUserPrincipal();
		if ((jaltatiaPrincipal != null) && (jaltatiaPrincipal instanceof JaltatiaPrincipal)) {
			return ((JaltatiaPrincipal) jaltatiaPrincipal).getUsername();
		} else if ((jaltatiaPrincipal != null) && (jaltatiaPrincipal.getName() != null)) {
			return jaltatiaPrincipal.getName();
		} else {
			return null;
		}

	}
}
