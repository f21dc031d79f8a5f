package com.jaltatia.security.iam.util;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * DOM helpers.
 */
public class DOMUtil
{
	/**
	 * Writes the document as XML text, without an XML declaration.
	 */
	public static void printDOM(Document doc, Writer out) throws IOException
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			out.flush();
		}
		catch (TransformerException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}
}
