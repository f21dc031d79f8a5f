package com.jaltatia.security.iam.xmlsec;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.util.LogEventCode;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Attr;

/**
 * A resolver that accepts no URI, so signature references cannot be fetched through it.
 */
public class OfflineResolver extends ResourceResolverSpi 
{
	private static Logger logger = LogEventCode.getLogger();
	
	private static final String CLASS_NAME = "OfflineResolver";
	
	public OfflineResolver()
	{
	}
	
	/**
	 * Returns true if this class is able to resolve the given URI from the given
	 * base URI. For now this method returns false all the time
	 * 
	 * @param uri
	 * @param baseURI
	 * @return true if this class is able to resolve the given URI
	 */
	public boolean engineCanResolve(Attr uri, String baseURI)
	{
		logger.fine("OfflineResolver: Came into engineCanResolve: URI is " + uri
		        + ", baseURI is " + baseURI);
		// Always false for every URI and base URI, so engineResolve is not selected through this
		// check.
		return false;
	}

	/**
	 * Method resolve. Always fails, as resolving is not supported.
	 * 
	 * @param uri
	 * @param baseURI
	 * @return never returns normally
	 * @throws ResourceResolverException always
	 * 
	 */
	public XMLSignatureInput engineResolve(Attr uri, String baseURI)
			throws ResourceResolverException 
	{
	    logger.fine("OfflineResolver: Came into engineResolver: URI is " + uri
                + ", baseURI is " + baseURI);
		// Reached only by a direct call. The URI and base URI are passed along so the failure
		// names what was requested.
		throw new ResourceResolverException("generic.EmptyMessage", new Exception(
				"This implementation does not support any engineResolve calls"), uri,
				baseURI);
	}
}
