/*
 * Carries the outcome of an operation as a success flag, a message and an optional result object,
 * and renders all three as multi-line text in toString.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import java.io.Serializable;

public class TMResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean m_operationsucess;
    private String m_message;
    private Object m_returnObject = null;

    public TMResponse() {
    }

    public String getM_message() {
        return m_message;
    }

    public void setM_message(String m_message) {
        this.m_message = m_message;
    }

    public boolean isM_operationsucess() {
        return m_operationsucess;
    }

    public void setM_operationsucess(boolean m_operationsucess) {
        this.m_operationsucess = m_operationsucess;
    }

    public Object getM_returnObject() {
        return m_returnObject;
    }

    public void setM_returnObject(Object o) {
        this.m_returnObject = o;
    }

    public String toString() {
        String s = "Operation: " + this.isM_operationsucess() + "\r\n";
        s += "\tMessage: " + this.getM_message() + "\r\n";
        s += "\tReturned : ";
        // With no result object set, the text stops at the "Returned : " label without a closing
        // line break; otherwise the object's own toString follows, ending in CRLF.
        if (this.getM_returnObject() != null)
            s += "\t" + this.getM_returnObject() + "\r\n";
        return s;
    }
}
