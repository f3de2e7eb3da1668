package org.cesecore.certificates.endentity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for EJBCA's ExtendedInformation: an end entity's custom data, text by key.
 */
public class ExtendedInformation implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<String, String> m_CustomData = new HashMap<String, String>();

    /**
     * @return the value of the key, null when it has none
     */
    public String getCustomData(String a_Key)
    {
        return m_CustomData.get(a_Key);
    }

    public void setCustomData(String a_Key, String a_Value)
    {
        m_CustomData.put(a_Key, a_Value);
    }
}
