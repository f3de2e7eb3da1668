/*
 * Records service settings through setters only; unlike EJBCA's class, which also has getters,
 * nothing set here can be read back.
 */
package org.ejbca.core.model.services;

import java.io.Serializable;
import java.util.Properties;

/**
 * Stand-in for EJBCA's ServiceConfiguration: a service's worker, interval and action classes,
 * their settings and the nodes it runs on.
 */
public class ServiceConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean m_Active;
    private String m_WorkerClassPath;
    private String m_IntervalClassPath;
    private String m_ActionClassPath;
    private Properties m_IntervalProperties;
    private String[] m_PinToNodes;
    private String m_Description;

    public void setActive(boolean a_Active)
    {
        m_Active = a_Active;
    }

    public void setWorkerClassPath(String a_ClassPath)
    {
        m_WorkerClassPath = a_ClassPath;
    }

    public void setIntervalClassPath(String a_ClassPath)
    {
        m_IntervalClassPath = a_ClassPath;
    }

    public void setActionClassPath(String a_ClassPath)
    {
        m_ActionClassPath = a_ClassPath;
    }

    public void setIntervalProperties(Properties a_Properties)
    {
        m_IntervalProperties = a_Properties;
    }

    public void setPinToNodes(String[] a_Nodes)
    {
        m_PinToNodes = a_Nodes.clone();
    }

    public void setDescription(String a_Description)
    {
        m_Description = a_Description;
    }
}
