package com.jaltatia.common.logging.client;

import java.util.logging.Level;

/**
 * Stand-in for the maker's logging client: the calls the code makes, handed on to
 * java.util.logging.
 */
public class Logger
{
    private final java.util.logging.Logger m_Logger;

    public Logger(String a_Name)
    {
        m_Logger = java.util.logging.Logger.getLogger(a_Name);
    }

    public void error(String a_Message)
    {
        m_Logger.log(Level.SEVERE, a_Message);
    }

    public void error(String a_Message, Throwable a_Throwable)
    {
        m_Logger.log(Level.SEVERE, a_Message, a_Throwable);
    }

    public void info(String a_Message)
    {
        m_Logger.log(Level.INFO, a_Message);
    }

    public void info(String a_Message, Throwable a_Throwable)
    {
        m_Logger.log(Level.INFO, a_Message, a_Throwable);
    }

    public void fine(String a_Message)
    {
        m_Logger.log(Level.FINE, a_Message);
    }

    public void fine(String a_Message, Throwable a_Throwable)
    {
        m_Logger.log(Level.FINE, a_Message, a_Throwable);
    }

    public void finest(String a_Message)
    {
        m_Logger.log(Level.FINEST, a_Message);
    }
}
