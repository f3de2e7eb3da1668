package org.ejbca.core.model.ra.raadmin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for EJBCA's EndEntityProfile: fields by name, each with numbered instances holding a
 * value ("AVAILCAS" and "AVAILCERTPROFILES" hold ids separated by ';') and a required flag.
 */
public class EndEntityProfile implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<String, List<String>> m_Fields = new HashMap<String, List<String>>();
    private final Set<String> m_Required = new HashSet<String>();

    /**
     * Adds one more instance of the field, with an empty value.
     */
    public void addField(String a_Field)
    {
        m_Fields.computeIfAbsent(a_Field, k -> new ArrayList<String>()).add("");
    }

    /**
     * @return the value of an instance of the field, null when it has none
     */
    public String getValue(String a_Field, int a_Number)
    {
        List<String> values = m_Fields.get(a_Field);
        return values == null || a_Number >= values.size() ? null : values.get(a_Number);
    }

    public void setValue(String a_Field, int a_Number, String a_Value)
    {
        List<String> values = m_Fields.computeIfAbsent(a_Field, k -> new ArrayList<String>());
        while (values.size() <= a_Number)
        {
            values.add("");
        }
        values.set(a_Number, a_Value);
    }

    public void setRequired(String a_Field, int a_Number, boolean a_Required)
    {
        if (a_Required)
        {
            m_Required.add(a_Field + a_Number);
        }
        else
        {
            m_Required.remove(a_Field + a_Number);
        }
    }

    /**
     * @return the ids (as text) of the certificate profiles that the profile's users may have
     */
    public List<String> getAvailableCertificateProfileIds()
    {
        String ids = getValue("AVAILCERTPROFILES", 0);
        return ids == null || ids.isEmpty() ? new ArrayList<String>() : Arrays.asList(ids.split(";"));
    }
}
