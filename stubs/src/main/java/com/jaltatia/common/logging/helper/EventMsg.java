/*
 * Stand-in for the maker's common logging framework (not served by any registry):
 * renders an event code's text from the ResourceBundle named after the code's namespace,
 * with MessageFormat; without a text, the message ID and its arguments.
 */
package com.jaltatia.common.logging.helper;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class EventMsg
{
    private final EventCode code;
    private final Object[] args;

    public EventMsg(EventCode code, Object... args)
    {
        this.code = code;
        this.args = args == null ? new Object[0] : args;
    }

    public String getDecodedMsg()
    {
        try
        {
            String text = ResourceBundle.getBundle(code.getNameSpace()).getString(code.getMsgID());
            return MessageFormat.format(text, args);
        }
        catch (MissingResourceException e)
        {
            return args.length == 0 ? code.getMsgID() : code.getMsgID() + " " + Arrays.toString(args);
        }
    }

    @Override
    public String toString()
    {
        return getDecodedMsg();
    }
}
