package org.ejbca.config;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for EJBCA's ScepConfiguration: the global SCEP configuration, here its aliases.
 */
public class ScepConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String SCEP_CONFIGURATION_ID = "SCEP";

    private final Set<String> m_Aliases = new HashSet<String>();

    public boolean aliasExists(String a_Alias)
    {
        return m_Aliases.contains(a_Alias);
    }

    /**
     * The stub keeps only the alias name, while EJBCA's ScepConfiguration also stores default
     * settings for each alias it adds.
     */
    public void addAlias(String a_Alias)
    {
        m_Aliases.add(a_Alias);
    }
}
