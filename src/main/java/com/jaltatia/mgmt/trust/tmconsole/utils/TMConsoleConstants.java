/*
 * Shared constants for the console: display labels, server type names, key names for CA address
 * and port settings, URL scheme prefixes and the SCEP request path. InitializeTMCli uses
 * HTTP_PREPEND to build the SCEP URL when an HTTP port is given.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

public class TMConsoleConstants
     {

    public static final String ENROLLMENT_TIME_REMAINING = "Enrollment Time remaining";
    public static final String UNUSED_CERTIFICATES       = "Unused Certificates";
    public static final String JBOSS_SDP_TYPE = "JBOSS" ;
    public static final String WAS_SDP_TYPE = "WAS" ;
    public static final String SIPAS_SDP_TYPE = "SIPAS" ;
    public static final String DEFAULT_PANTHER_SDP_TYPE =   "FS" ;
    public static final String EJBCA_IP = "ejbcaIP";
    public static final String EJBCA_HTTP_PORT = "ejbcaHttpPort";
    public static final String EJBCA_HTTPS_PORT = "ejbcaHttpsPort";  
    /**
     * Both prefixes already end with "://", so a host is appended directly with no separator
     * added.
     */
    public static final String HTTP_PREPEND = "http://";
    public static final String HTTPS_PREPEND = "https://";
    /**
     * The path starts with a slash, so it is appended straight after a host and port.
     */
    public static final String SCEP_PATH                 = "/ejbca/publicweb/apply/scep/pkiclient.exe";
    public static final int SPM_SIGNING_ALGO_PREFERENCE_SHA2 = 0x01;
    public static final String CERTIFICATE_SIGNING_ALGORITHM_PREFERENCE = "CERTIFICATE_SIGNING_ALGORITHM_PREFERENCE";
    public static final String MEMBER_SERVER_UI_STRING = "MemberServer";
	public static final String ALL_STORES = "*";
	public static final String CERT_MGMT_SCHEDULER_JOB_TYPE = "CERTIFICATE_MANAGEMENT";
	public static final String CERT_MGMT_JOB_PARAMETER = "CERTIFICATE_MANAGEMENT_JOB_PARAMETER";
     }
