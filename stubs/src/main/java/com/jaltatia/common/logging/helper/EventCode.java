/*
 * Stand-in for the maker's common logging framework (not served by any registry):
 * an event code is a message ID under a namespace, logged at its own level.
 */
package com.jaltatia.common.logging.helper;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

public class EventCode
{
    private final String msgID;
    private final String nameSpace;
    private final Priority priority;

    public EventCode(String msgID, String nameSpace, Priority priority)
    {
        this.msgID = msgID;
        this.nameSpace = nameSpace;
        this.priority = priority;
    }

    /** Without a priority the level follows the severity letter that ends the ID. */
    public EventCode(String msgID, String nameSpace)
    {
        this(msgID, nameSpace, levelOf(msgID));
    }

    private static Priority levelOf(String msgID)
    {
        switch (msgID.isEmpty() ? 'I' : msgID.charAt(msgID.length() - 1))
        {
            case 'F': return Level.FATAL;
            case 'E': return Level.ERROR;
            case 'W': return Level.WARN;
            case 'D': return Level.DEBUG;
            default: return Level.INFO;
        }
    }

    public String getMsgID()
    {
        return msgID;
    }

    public String getNameSpace()
    {
        return nameSpace;
    }

    public Priority getPriority()
    {
        return priority;
    }

    @Override
    public String toString()
    {
        return msgID;
    }
}
