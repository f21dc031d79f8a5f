/*
 * Stand-in for the maker's common logging framework (not served by any registry):
 * a named logger on log4j 1.2; each event code is logged at its own level with its rendered text.
 */
package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.EventMsg;

public class Logger
{
    private final org.apache.log4j.Logger log;

    private Logger(org.apache.log4j.Logger log)
    {
        this.log = log;
    }

    public static Logger getLogger(String name)
    {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    public void logEvent(EventCode code, Object... args)
    {
        if (log.isEnabledFor(code.getPriority()))
        {
            String msg = new EventMsg(code, args).getDecodedMsg();
            log.log(code.getPriority(), msg.startsWith(code.getMsgID()) ? msg : code.getMsgID() + ": " + msg);
        }
    }

    public void fatal(Object msg)
    {
        log.fatal(msg);
    }

    public void fatal(String msg, Throwable t)
    {
        log.fatal(msg, t);
    }

    public void error(String msg)
    {
        log.error(msg);
    }

    public void info(String msg)
    {
        log.info(msg);
    }

    public void fine(String msg)
    {
        log.debug(msg);
    }

    public void fine(String msg, Throwable t)
    {
        log.debug(msg, t);
    }

    public void finer(String msg)
    {
        log.trace(msg);
    }

    public boolean isFineEnabled()
    {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled()
    {
        return log.isInfoEnabled();
    }
}
