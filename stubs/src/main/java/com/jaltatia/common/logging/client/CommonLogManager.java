/*
 * Stand-in for the maker's common logging framework (not served by any registry):
 * sets up a named log on log4j 1.2, with a console appender on stderr when log4j has none configured.
 */
package com.jaltatia.common.logging.client;

import java.util.TimeZone;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;

public class CommonLogManager
{
    public static synchronized void initializeJDO(String logName, Object config, String processName,
                                                  String vmName, TimeZone timeZone, String productFamily)
    {
        if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements())
        {
            LogManager.getRootLogger().addAppender(
                    new ConsoleAppender(new PatternLayout(PatternLayout.TTCC_CONVERSION_PATTERN), ConsoleAppender.SYSTEM_ERR));
        }
        LogManager.getLogger(logName);
    }
}
