/*
 * Remote EJB contract for pushing element events and alarms to the agent, renewing an identity
 * certificate under an alias, and reading its SPM configuration and preferred signing algorithm
 * code.
 */
package com.jaltatia.mgmt.trust.tmagent;

import com.jaltatia.mgmt.trust.tmclient.IDCert;
import com.jaltatia.mgmt.trust.util.TMException;

import java.util.Properties;

import javax.ejb.Remote;

@Remote
public interface TMAgentListener {
	public void elementEventListener(String a_ElementIdentifier, String
			a_EventType, String a_EventData);
	public String testMethod();
    void raiseAlarm(String a_AlarmCode, String a_AlarmSeverity, String a_AlarmName, Properties a_alarmAttrs);
    boolean renewCert(final IDCert a_IDCert, final String a_Alias);
    Properties getSPMConfiguration() throws TMException;
    /**
     *
     * @return code of the preferred signing algorithm
     */
    public int getSigningAlgorithmPreference();
}
