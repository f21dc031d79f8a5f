/*
 * Serializes a DOM document to a Writer through the DOM Load and Save API.
 */
package com.jaltatia.security.iam.util;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSException;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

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
			// The cast needs an implementation with Load and Save support; without it, a
			// ClassCastException is thrown.
			DOMImplementationLS ls = (DOMImplementationLS) doc.getImplementation();
			LSSerializer serializer = ls.createLSSerializer();
			serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
			LSOutput output = ls.createLSOutput();
			output.setCharacterStream(out);
			serializer.write(doc, output);
			out.flush();
		}
		catch (LSException e)
		{
			// Turns serializer failures into IOException so that callers handle one checked type;
			// the Writer is flushed only on success.
			throw new IOException(e.getMessage(), e);
		}
	}
}
