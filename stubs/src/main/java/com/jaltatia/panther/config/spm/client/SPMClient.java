/*
 * Stand-in for the maker's SPM configuration client (not served by any registry).
 * Reads the attributes of a profile in its plainest XML form:
 *   <profile>
 *     <attribute name="AUTHENTICATION_MECHANISM" value="UPM"/>
 *   </profile>
 */
package com.jaltatia.panther.config.spm.client;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.panther.config.spm.common.InvalidAttributeException;
import com.jaltatia.panther.config.spm.common.InvalidProfileException;
import com.jaltatia.panther.config.spm.common.model.SPMAttribute;

public class SPMClient
{
    private static Logger spmLogger;

    private final NodeList attributes;
    private final List<SPMAttributeValueChangeListener> listeners = new ArrayList<SPMAttributeValueChangeListener>();

    public SPMClient(InputStream profile) throws InvalidProfileException
    {
        try
        {
            attributes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(profile)
                    .getDocumentElement().getElementsByTagName("attribute");
        }
        catch (Exception e)
        {
            throw new InvalidProfileException("Profile cannot be read: " + e.getMessage(), e);
        }
    }

    public static void setSPMClientLogger(Logger logger, String nameSpace)
    {
        spmLogger = logger;
    }

    public void addAttibuteValueChangeListener(SPMAttributeValueChangeListener listener)
    {
        listeners.add(listener);
    }

    public List<SPMAttribute> getAttributes() throws InvalidAttributeException
    {
        List<SPMAttribute> list = new ArrayList<SPMAttribute>();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Element attribute = (Element) attributes.item(i);
            if (!attribute.hasAttribute("name") || !attribute.hasAttribute("value"))
            {
                throw new InvalidAttributeException("Attribute " + (i + 1) + " needs a name and a value");
            }
            list.add(new SPMAttribute(attribute.getAttribute("name"), attribute.getAttribute("value")));
        }
        if (spmLogger != null)
        {
            spmLogger.fine("SPMClient - read " + list.size() + " attributes");
        }
        return list;
    }
}
