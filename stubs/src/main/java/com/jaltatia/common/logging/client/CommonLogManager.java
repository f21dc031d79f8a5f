/*
 * Stand-in for the maker's common logging framework (not served by any registry):
 * sets up a named log on log4j 1.2, with a console appender when log4j has none configured.
 */
package com.jaltatia.common.logging.client;

import java.util.TimeZone;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.LogManager;

public class CommonLogManager
{
    public static synchronized void initializeJDO(String logName, Object config, String processName,
                                                  String vmName, TimeZone timeZone, String productFamily)
    {
        if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements())
        {
            BasicConfigurator.configure();
        }
        LogManager.getLogger(logName);
    }
}
