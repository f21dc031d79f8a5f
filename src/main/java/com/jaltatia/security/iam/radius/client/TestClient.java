/*
 * Runs one RADIUS Digest authentication in the same way as DigestClient, but with a different user
 * name and vendor setting. It builds an Access-Request and computes the digest response from a
 * locally generated challenge and fixed credentials. It then adds the Digest attributes, sends the
 * packet and prints the reply type. The radius.host and radius.port system properties override the
 * default server and port. The challenge has to exist before the response is calculated, because
 * its nonce and qop feed the digest.
 */
package com.jaltatia.security.iam.radius.client;

import com.jaltatia.security.iam.jaas.DigestChallenge;
import com.jaltatia.security.iam.radius.core.AccessAcceptPacket;
import com.jaltatia.security.iam.radius.core.AccessChallengePacket;
import com.jaltatia.security.iam.radius.core.AccessRejectPacket;
import com.jaltatia.security.iam.radius.core.AccessRequestPacket;
import com.jaltatia.security.iam.radius.core.ReplyPacket;
import com.jaltatia.security.iam.radius.util.Constants;
import com.jaltatia.security.iam.util.DigestUtil;

/**
 * The TestClient class definition
 *
 */
public class TestClient
{
	/**
	 * These request values are used twice: once in calculateRequestDigest and once as attributes.
	 * A server recomputing the digest therefore sees the same inputs.
	 */
	private static final String uri = "/DigestTestApp/DigestSecurityServlet";
	private static final String nc = "00000001";
	private static final String cnonce = "abcd1234";
	private static final String method = "GET";
	private static final String username = "sampleuser";
	private static final String realmName = "Stage2";
	private static final String password = "<password>";
	private static final String nonceKey = "nonceKey";
	/*
     *  The prefix for a RADIUS Digest Opaque attribute.
     */
    public static final String RAD_OPAQUE_PREFIX = "1";
    
	public static void main(String[] args) throws Exception
	{
	    AccessRequestPacket arp = new AccessRequestPacket();
	    arp.setVendorName("FREE_RADIUS");
	    arp.setServerAddress(System.getProperty("radius.host", "203.0.113.12"));
	    arp.setSharedSecret("<shared-secret>");
	    arp.setServerAuthnPort(Integer.getInteger("radius.port", Constants.PORT_AUTHENTICATION_DEFAULT));
	   
	    DigestChallenge digestChallenge = null;
	    
		// 1. Do the nonce stuff according to the RFC, to get the NONCE and the QOP values.
		digestChallenge = DigestUtil.getDigestChallenge(true, realmName, nonceKey, RAD_OPAQUE_PREFIX);
		// Only qop, nonce and algorithm from the challenge are sent; the opaque value is fetched
		// and not used.
		String qop = digestChallenge.getQop().getValue();
		String nonce = digestChallenge.getNonce().getValue();
		digestChallenge.getOpaque().getValue();
		String algorithm = digestChallenge.getAlgorithm().getValue();
		
	    // 2. Calculate the H(A1) according to the RFC
		final String encodedHA1 = DigestUtil.encode(DigestUtil.getHA1(username, realmName, password));
		// The response hash mixes H(A1) with qop, URI, nonce, nonce count, client nonce and
		// method. Changing one of these without changing the matching attribute below makes
		// authentication fail.
		final String digResp = DigestUtil.calculateRequestDigest(encodedHA1, qop, uri, nonce, nc, cnonce, method);

		// 3. Add the relevant attributes
		arp.addAttribute("User-Name", username);
   	    arp.addAttribute("Digest-Response", digResp);
   	    arp.addAttribute("Digest-Realm", realmName);
   	    arp.addAttribute("Digest-Method", method);
   	    arp.addAttribute("Digest-Nonce", nonce);
   	    arp.addAttribute("Digest-CNonce", cnonce);
   	    arp.addAttribute("Digest-URI", uri);
   	    arp.addAttribute("Digest-QOP", qop);
	   	arp.addAttribute("Digest-Nonce-Count", nc);
	   	arp.addAttribute("Digest-Algorithm", algorithm);
   	    arp.addAttribute("Digest-Username", username);
   	    
   	    // 4. Send the packet
	    ReplyPacket rp = arp.send();
	    // A null reply from send is handled before the type checks.
	    if (rp == null)
	    {
		    System.out.println("Received NULL reply packet.");
	    }
	    else
	    {
	    	if (rp instanceof AccessAcceptPacket)
	    	{
	    		System.out.println("Got an ACCEPT");
	    	}
	    	else if (rp instanceof AccessRejectPacket)
	    	{
	    		System.out.println("Got an REJECT");
	    	}
	    	else if (rp instanceof AccessChallengePacket)
	    	{
	    		System.out.println("Got a CHALLENGE");
	    	}
	    	else 
	    	{
	    		// Reply types other than accept, reject or challenge fall through to here, and
	    		// their class name is printed.
	    		System.out.println("Recieved unknown reply packet..." + rp.getClass().getCanonicalName());
	    	}
	    }
	}
}
