package com.jaltatia.mgmt.trust.tmconsole.service;

import javax.ejb.Local;

/**
 * This is the local interface for {@link TMConfDataIntf}.
 */
@Local
public interface TMConfDataLocalIntf extends TMConfDataIntf
{

}
