package com.jaltatia.security.iam.radius.core;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.radius.util.Constants;
import com.jaltatia.security.iam.radius.util.RadiusUtil;
import com.jaltatia.security.iam.util.LogEventCode;

import java.net.Inet4Address;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Base class for all Radius reply packets.
 * 
 */
public abstract class ReplyPacket extends RadiusPacket {
	private static final String CLASS_NAME = ReplyPacket.class.getName();
	private static Logger logger = LogEventCode.getLogger();
	
	/**
	 * Create and return a ReplyPacket object, given the a byte stream
	 * representing the Radius packet received from the Radius server. 
	 * Depending on the code in the reply, an AccessAcceptPacket, an
	 * AccessRejectPacket or an AccessChallengePacket is returned.
	 * 
	 * @param replyPacket		The actual bytes received from the Radius server.
	 * @param lengthReceived	The length of actual data received in the replyPacket.
	 * @param request			The request for which the reply is being received
	 * @return					An AccessAcceptPacket, AccessRejectPacket or AccessChallengePacket object
	 * @throws InvalidPacketException	If received invalid data or failed signature checks.
	 */
	public static ReplyPacket create(byte[] replyPacket, int lengthReceived, RequestPacket request)
			throws InvalidPacketException {
		
		if (replyPacket == null)
			throw new InvalidPacketException("Received null content from Radius server.");
		
		ReplyPacket response;
	
		// The header is read before any length check, so replyPacket must hold at least 4 bytes.
		// Bytes are signed, so a code above 127 reads as negative and ends in the unknown-code
		// error.
		int code =  (int)replyPacket[0]; 										// Response code: first byte
		// Both sides of the identifier comparison below are signed bytes widened to int, so
		// identifiers above 127 still match.
		int identifier =  (int) replyPacket[1];									// Next byte is identifier
		long length = RadiusUtil.getLongFromBytes(replyPacket, 2, 2); // and then the two byte length
		
		// Calculate and check the validity of the response authenticator and response length
		if (lengthReceived != length)
			throw new InvalidPacketException("Received reply packet from Radius server is invalid - " +
					"length of data received (" + lengthReceived + ") does not match length specified in the packet (" + length + ").");
		
		// 20 bytes is the header alone (code, identifier, length, 16-byte authenticator). The
		// declared length must also fit the buffer so every read below stays in bounds.
		if (length < 20 || length > replyPacket.length)
			throw new InvalidPacketException("Received reply packet from Radius server is invalid - " +
					"length specified in the packet (" + length + ") is outside the valid range.");
		
		// Also check for identifier to match
		if (identifier != request.getIdentifier())
			throw new InvalidPacketException("Received reply packet from Radius server is invalid - identifier field received" +
				" does not match identifier field in the request packet."); 
		
		// This is checked before the code is examined, so a packet failing verification is
		// rejected whatever its type. The request must still hold the authenticator and secret it
		// was sent with.
		byte[] calculatedResponseAuth = calculateResponseAuth(replyPacket, lengthReceived,
				request.getAuthenticator(), request.getSharedSecret());
		byte[] givenResponseAuth = new byte[16];
		System.arraycopy(replyPacket, 4, givenResponseAuth, 0, 16);

		// If MD5 is unavailable, the digest is null; null never equals the 16 given bytes, so that
		// case also ends here.
		if (!Arrays.equals(calculatedResponseAuth, givenResponseAuth))
			throw new InvalidPacketException("The response authenticator validation failed. Calculated and given digests do not match.");

		// Generate AccessAccept (2), AccessReject (3) or AccessChallenge (11) depending on the code
		if (code == Constants.PACKET_CODE_ACCESS_ACCEPT)
			response = new AccessAcceptPacket();
		else if (code == Constants.PACKET_CODE_ACCESS_REJECT)
			response = new AccessRejectPacket();
		else if (code == Constants.PACKET_CODE_ACCESS_CHALLENGE)
			response = new AccessChallengePacket();
		else
			throw new InvalidPacketException("The code in the response (" + code + ") is not understood.");
		
		response.code = (byte) code;
		response.identifier = (byte)identifier;
		response.length = (int) length;
		response.authenticator = givenResponseAuth;

		// Parse the attributes following the 20-byte header; setValue() validates each value
		int startPos = Constants.PACKET_ATTRIBUTE_START_POS;
		// Each attribute is type, length, value, and its length includes those two header bytes.
		// For example, at offset 20 the bytes 1, 6 and then 4 value bytes put the next attribute
		// at 26.
		while (startPos < length) {
			if (startPos + 2 > length)
				throw new InvalidPacketException("Received reply packet from Radius server is invalid - " +
						"truncated attribute header at offset " + startPos + ".");
			int attributeCode = replyPacket[startPos];
			// The attribute length is an unsigned octet
			int attributeLength = replyPacket[startPos + 1] & 0xFF;
			// A length below 2 would stop the loop advancing, and one past the declared end would
			// read beyond the packet.
			if (attributeLength < 2 || startPos + attributeLength > length)
				throw new InvalidPacketException("Received reply packet from Radius server is invalid - " +
						"attribute (Code - " + attributeCode + ") has invalid length (" + attributeLength + ").");
			byte[] attributeValue = new byte[attributeLength - 2];
			System.arraycopy(replyPacket, startPos + 2, attributeValue, 0, attributeLength - 2);
			
			try {
				RadiusAttribute attr = AttributeFactory.createByCode(request.getVendorName(), attributeCode);
				// Codes the factory returns null for are skipped rather than rejected.
				if (attr != null) {
					attr.setValue(attributeValue);
					response.addAttribute(attr);
				}
			} catch (InvalidDataException e) {
				throw new InvalidPacketException("Received invalid data for an attribute (Code - "
						+ attributeCode + ") from the Radius Server. Specific exception is : " + e.getMessage());
			} catch (InvalidAttributeException e) {
				throw new InvalidPacketException("Received invalid attribute (Code - "
						+ attributeCode + ") from the Radius Server. Specific exception is : " + e.getMessage());
			}

			startPos += attributeLength;
		}

		// Parsing above already used the request's vendor name; this copies it so callers of the
		// reply see the same one.
		response.setVendorName(request.getVendorName());	// So that they know what vendor's attributes to expect
		
		return response;
	}

	/**
	 * Calculates the authenticator present in the reply packet received
	 * from the server.
	 *  
	 * @param replyStream	The byte stream received in the UDP packet
	 * 						This can be from offset zero to higher offsets. 
	 * 						Any leftover data from the replyStream i.e., 
	 * 						beyond 'replyLength', will be ignored.
	 * @param replyLength	The actual length of valid data in the replyStream
	 * @param reqAuth		The request authenticator used while sending the
	 * 						request. This is generated in 
	 * 						the call to RequestPacket.setSharedSecret().
	 * @param sharedSecret	The secret sent in the call to RequestPacket.setSharedSecret().
	 * @return				The calculated digest of the entire reply packet, or null if MD5 is unavailable.
	 */
	public static byte[] calculateResponseAuth(byte[] replyStream, int replyLength, byte[] reqAuth, byte[] sharedSecret) {
		MessageDigest md = null; 
		try {
			md = java.security.MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			logger.error("ReplyPacket - error getting MessageDigest " + e.getMessage());
			return null;
		}
		/* code, identifier, length */ 
		md.reset();
		// The digest covers bytes 0..3, then the request authenticator in place of bytes 4..19,
		// then the attributes, then the secret. For length 26 that is 4 + 16 + 6 bytes, then the
		// secret.
		md.update(replyStream, 0, 4);				
		/* Authenticator from Request */
		md.update(reqAuth);
		/* attributes (from replyStream itself) */						
		int startPos = Constants.PACKET_ATTRIBUTE_START_POS;
		// replyLength must be at least 20, or the count is negative; create checks this before
		// calling.
		md.update(replyStream, startPos, replyLength - startPos);
		/* shared secret */
		md.update(sharedSecret);
		
		return md.digest();
	}

	/**
	 * Set the identifier for the packet. Intended only for internal purposes
	 * @param id	The packet identifier.
	 */
	void setIdentifier(byte id) {
		this.identifier = id;
	}

	/**
	 * Set the server address that the request is supposed to be
	 * sent to. Intended only for internal purposes
	 * 
	 * @param server	The server address
	 */
	void setServerAddress(Inet4Address server) {
		this.serverAddress = server;
	}

	/**
	 * Set the port number to be used for Radius authentication requests.
	 * Intended only for internal purposes
	 * 
	 * @param port		The port number on the server for authentication
	 */
	void setServerAuthnPort(int port) {
		this.serverAuthnPort = port;
	}

	/**
	 * Set the port number to be used for Radius accounting requests.
	 * Intended only for internal purposes
	 * 
	 * @param port		The port number on the server for accounting
	 */
	void setServerAcctgPort(int port) {
		this.serverAcctgPort = port;
	}
	
	/**
	 * Sets the shared secret to be used between the RADIUS
	 * client and the server. Intended only for internal purposes
	 * 
	 * @param ss	The shared secret
	 */
	void setSharedSecret(byte[] ss) {
		sharedSecret = ss;
	}
	
}
