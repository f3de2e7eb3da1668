package com.jaltatia.mgmt.trust.logging;

import com.jaltatia.common.logging.client.Logger;

/**
 * Stand-in for the maker's TM log event codes: hands out the shared TM logger.
 */
public final class LogEventCode
{
    private static final Logger s_Logger = new Logger("com.jaltatia.mgmt.trust");

    private LogEventCode()
    {
    }

    public static Logger getLogger()
    {
        return s_Logger;
    }
}
