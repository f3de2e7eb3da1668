/*
 * Local EJB view of the user certificate data operations; adds no methods.
 */
package com.jaltatia.mgmt.trust.tmconsole.service;

import javax.ejb.Local;

@Local
public interface UserCertDataLocalIntf extends UserCertDataIntf
{

}
