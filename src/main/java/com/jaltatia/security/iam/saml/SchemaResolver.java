package com.jaltatia.security.iam.saml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves the schemas that a schema imports from the class path, by the file name of their
 * location, so that validation works offline. A schema not on the class path is left to the
 * parser.
 */
public class SchemaResolver implements LSResourceResolver
{
	public LSInput resolveResource(String type, String namespaceURI, String publicId,
			String systemId, String baseURI)
	{
		if (systemId == null)
		{
			return null;
		}
		String name = systemId.substring(systemId.lastIndexOf('/') + 1);
		InputStream schema = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (schema == null)
		{
			return null;
		}
		try
		{
			LSInput input = ((DOMImplementationLS) DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().getDOMImplementation()).createLSInput();
			input.setByteStream(schema);
			input.setPublicId(publicId);
			input.setSystemId(name);
			return input;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
