package com.jaltatia.security.iam.saml;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.util.Base64;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.security.auth.login.LoginException;

/**
 * Thrown by the SAML login module when the user has to be sent to the IdP with an AuthnRequest.
 * It carries what the redirect page needs: the IdP login URL, the provider ID, the AuthnRequest
 * and the form method (GET or POST).
 */
public class SAMLRedirectException extends LoginException
{
	private static final long serialVersionUID = 1L;

	private static Logger logger = LogEventCode.getLogger();

	private String idpUrl;
	private String providerId;
	private String authNRequest;
	private String formMethod;
	private boolean compressAuthNReq = false;
	private boolean urlEncodeAuthNReq = false;

	public SAMLRedirectException(String idpUrl, String providerId, String authNRequest, String getOrPost)
	{
		super("Redirecting to the SAML IdP " + idpUrl);
		this.idpUrl = idpUrl;
		this.providerId = providerId;
		this.authNRequest = authNRequest;
		this.formMethod = getOrPost;
	}

	/**
	 * Whether the AuthnRequest is DEFLATE-compressed (SAML HTTP-Redirect binding) before it is
	 * base64-encoded.
	 */
	public void setCompressAuthNReq(boolean compress)
	{
		compressAuthNReq = compress;
	}

	/**
	 * Whether the base64 AuthnRequest is URL-encoded.
	 */
	public void setUrlEncodeAuthNReq(boolean urlEncode)
	{
		urlEncodeAuthNReq = urlEncode;
	}

	/**
	 * Returns the AuthnRequest as it is sent to the IdP: deflated if so set, base64-encoded, and
	 * URL-encoded if so set.
	 */
	public String getEncoded()
	{
		byte[] request;
		try
		{
			request = authNRequest.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			request = authNRequest.getBytes();
		}
		if (compressAuthNReq)
		{
			try
			{
				ByteArrayOutputStream deflated = new ByteArrayOutputStream();
				DeflaterOutputStream out = new DeflaterOutputStream(deflated,
						new Deflater(Deflater.DEFAULT_COMPRESSION, true));
				out.write(request);
				out.close();
				request = deflated.toByteArray();
			}
			catch (IOException e)
			{
				logger.logEvent(LogEventCode.SA_AUTHN_REQ_COMPRESSION_FAILED, new Object[] { e.getMessage() });
			}
		}
		String encoded = Base64.encodeBytes(request);
		if (urlEncodeAuthNReq)
		{
			try
			{
				encoded = URLEncoder.encode(encoded, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				logger.logEvent(LogEventCode.SA_AUTHN_REQ_ENCODING_FAILED, new Object[] { e.getMessage() });
			}
		}
		return encoded;
	}

	public String getIdPurl()
	{
		return idpUrl;
	}

	public String getProviderId()
	{
		return providerId;
	}

	/**
	 * The form method of the redirect page: GET when so configured, else POST.
	 */
	public String getFormMethod()
	{
		return "GET".equalsIgnoreCase(formMethod) ? "GET" : "POST";
	}
}
