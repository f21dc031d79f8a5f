package com.jaltatia.security.iam.radius.core;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.radius.util.Constants;
import com.jaltatia.security.iam.radius.util.RadiusUtil;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of all Radius request packets. 
 * 
 */
public abstract class RequestPacket extends RadiusPacket {
	
	private static final String CLASS_NAME = RequestPacket.class.getName();
	private static Logger logger = LogEventCode.getLogger();

	/** Default number of retries for requests with no response */
	int numRetries = 3;
	/** Timeout in milliseconds for each retry. Default is 10 seconds */
	int socketTimeout = 10 * 1000;
	
	/**
	 * Constructs an empty RequestPacket and initializes a few internal values.
	 */
	public RequestPacket() {
		this.identifier = (byte) getNextPacketID(this.identifier);
	}
	
	/**
	 * Send this request to the Radius server and return the parsed reply.
	 * 
	 * @return					The correct type of ReplyPacket
	 * @throws CommunicationsException	In case there were errors communicating
	 * 									with the Radius Server or the received
	 * 									packet was invalid.
	 */
	public ReplyPacket send() throws CommunicationsException {
		
		// Get the bytes for the request
		byte[] reqBytes;
		try {
			// setSharedSecret must be called before send, because getBytes writes the
			// authenticator and secret it sets.
			reqBytes = getBytes();
		} catch (IOException e1) {
			throw new CommunicationsException("Writing of attribute value failed..." + e1.getMessage());
		}
		
		ReplyPacket rp = null;
		logger.finer("Request bytes being sent to Radius server (" + this.serverAddress + "): " + new String(reqBytes));

		// A reply longer than 4096 bytes is cut off by the socket. create then sees a received
		// length that differs from the declared one.
		byte replyBytes[] = new byte[Constants.MAX_PACKET_LENGTH];
		boolean sendSuccessful = false;
	
		DatagramSocket socket = null;
		
		try {
			socket = new DatagramSocket();
			// The timeout applies to each receive, so the worst case is numRetries times
			// socketTimeout: by default 3 times 10 s, or 30 s.
			socket.setSoTimeout(socketTimeout);
			DatagramPacket packet =
				new DatagramPacket(
					reqBytes,
					reqBytes.length,
					this.serverAddress,
					this.serverAuthnPort);

			// This one reply packet is reused for every try; its length is that of the last
			// datagram received.
			DatagramPacket reply = new DatagramPacket(replyBytes, replyBytes.length);

			for(int tryNumber = 0; tryNumber < numRetries; tryNumber++) {
				try {
					// Send the packet
					socket.send(packet);
	
					// Read the packet sent by the server or time-out
					socket.receive(reply);
					
					logger.finer("Reply from Radius server (" + this.serverAddress + ") is: " + new String(replyBytes));
					sendSuccessful = true;
					break;
				}
				catch(java.io.IOException e) {
					logger.error("Failed sending data to the Radius server (" 
							+ this.serverAddress + ") - with exception " + e.getMessage());
				}
			}
			
			if (!sendSuccessful)
				throw new CommunicationsException("Failed sending data to the Radius server " +
						"after " + numRetries + " attempts. Please see the log for exceptions.");
		
			try {
				rp = ReplyPacket.create(replyBytes, reply.getLength(), this);
			} catch (InvalidPacketException e) {
				String msg = "Received invalid data from Radius server (" + this.serverAddress
						+ ") - exception is " + e.getMessage() + "";
				logger.error(msg);
				throw new CommunicationsException(msg, e);
			}
		
		} catch (SocketException e) {
			throw new CommunicationsException("Failed sending data to the Radius server with exception - "
				+ e.getMessage() + ".", e);
		} finally {
			// Runs on every exit path, including a CommunicationsException thrown from inside the
			// try.
			if (socket != null) socket.close();
		}
		
		return rp;
	}

	/**
	 * Create an authenticator as required by the request authenticator field.
	 * 
	 * @param sharedSecret		The secret configured for the server
	 * @return					A 16-byte digest
	 * @throws InvalidDataException		If the MD5 algorithm is not available.
	 */
	private static byte[] createAuthenticator(byte[] sharedSecret) throws InvalidDataException {
		MessageDigest md5 = null;
		try {
			md5 = java.security.MessageDigest
					.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidDataException("Failed to get instance of MD5 digest algorithm " +
				"implementation, with exception: " + e.getMessage(), e);
		}
	
		// The result is MD5 of the secret followed by 16 random bytes. Only that 16-byte digest is
		// kept and used as the request authenticator.
		byte[] requestAuthenticator = new byte[16];
		Random r = new SecureRandom();
		for(int i=0; i < 16; i++) {
			requestAuthenticator[i] = (byte)r.nextInt();
		}
	
		md5.reset();
		md5.update(sharedSecret);
		md5.update(requestAuthenticator);
		return md5.digest();
	}

	/**
	 * Sets the shared secret to be used by the RADIUS client to authenticate
	 * itself to the server. Also creates a new request authenticator.
	 * 
	 * @param ss		The new shared secret
	 * @throws InvalidDataException		If the authenticator cannot be created.
	 */
	public void setSharedSecret(String ss) throws InvalidDataException {
		// String.getBytes() uses the platform default charset. Each call also replaces the
		// authenticator, so it must not be called between send and reply validation.
		this.sharedSecret = ss.getBytes();
		this.authenticator = createAuthenticator(sharedSecret);
	}
	
	/**
	 * Get the configured/current shared secret for this packet.
	 * 
	 * @return	The current shared secret
	 */
	public byte[] getSharedSecret() {
		return this.sharedSecret;
	}
	
	/**
	 * Get a byte-stream representation of the RequestPacket object
	 * 
	 * @return	The byte-stream representing the object
	 * @throws IOException				In case of I/O errors.
	 */
	private byte[] getBytes() throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int attribNum;
		/* code */
		baos.write(this.code);		
		/* identifier */
		baos.write(this.identifier);
		
		int numAttribs = this.attributes.size();
		
		ByteArrayOutputStream attribOutput = new ByteArrayOutputStream();

		RadiusAttribute attrib;
		byte[] attribContents;
		for (attribNum = 0; attribNum < numAttribs; attribNum++) {
			attrib = this.attributes.get(attribNum);
			// Each attribute receives this packet's authenticator and secret before serialising,
			// so any value derived from them matches what is sent.
			attrib.setRequestAuthenticator(this.authenticator);
			attrib.setSharedSecret(this.sharedSecret);
			attribContents = attrib.getOrderedBytes(false);
			attribOutput.write(attribContents);
		}
		
		// The length includes the Message-Authenticator appended last. For example, attributes of
		// 6 and 10 bytes give 20 + 16 + 18 = 54.
		int totalLength = 20 + attribOutput.size();
		totalLength += 18; // Message-Authenticator attribute: type (1), length (1), value (16)

		baos.write(RadiusUtil.getBytesFromLong(totalLength, 2));
		/* authenticator */
		baos.write(this.authenticator);
		
		/* attributes */
		baos.write(attribOutput.toByteArray());

		/* message-authenticator attribute: Also calculate the HMAC
		 * and write the digest into the written stream.
		 */
		
		ByteArrayOutputStream baosForMsgAuthenticator = new ByteArrayOutputStream();
		// The HMAC input is the full packet as sent, with the final length already written and the
		// Message-Authenticator value as 16 zero bytes. baos receives the real attribute only
		// after that.
		baosForMsgAuthenticator.write(baos.toByteArray());
		// Must equal the type written in createMessageAuthenticator, or the HMAC covers different
		// bytes than those sent.
		byte type = (byte)80;
		baosForMsgAuthenticator.write(type);
		int length = 18;
		baosForMsgAuthenticator.write(length);
		// The HMAC is calculated with the value set to 16 zero bytes
		byte[] messageAuthValue = new byte[16];
		baosForMsgAuthenticator.write(messageAuthValue, 0, 16);
		try {
			baos.write(createMessageAuthenticator(baosForMsgAuthenticator.toByteArray(), this.getSharedSecret()));
		} catch (InvalidDataException e) {
			throw new IOException("Unable to write Message Authenticator," + e.getMessage());
		}
		
		return baos.toByteArray();
	}
	
	private static byte[] createMessageAuthenticator(byte[] request, byte[] sharedSecret) throws InvalidDataException, IOException{
	
		// Pad the key with zero bytes to the HMAC block size
		int minKeyLen = 64;
		// HMAC zero-pads shorter keys to 64 bytes itself, so this gives the same digest as the
		// unpadded key. Longer keys are passed through unchanged.
		if (sharedSecret.length < minKeyLen)
		{
			byte[] paddedKey = new byte[minKeyLen];
			System.arraycopy(sharedSecret, 0, paddedKey, 0, sharedSecret.length);
			sharedSecret = paddedKey;
		}

		byte type = (byte)80;
		Mac mac = null;
		try {
			mac = Mac.getInstance("HmacMD5");
		} catch (NoSuchAlgorithmException e1) {
			throw new InvalidDataException("Failed to get instance of HmacMD5 digest algorithm " +
					"implementation, with exception: " + e1.getMessage(), e1);
		}
		SecretKeySpec seckey =  new SecretKeySpec(sharedSecret, 0, sharedSecret.length, "HmacMD5");
		try {
			mac.init(seckey);
		} catch (Exception e) {
			throw new InvalidDataException("Failed to initialize with secret key HmacMD5 digest algorithm " +
					"implementation, with exception: " + e.getMessage(), e);
		}
	
		byte[] messageHash = new byte[16]; // HMacMD5 hash is 128 bits, so will always be only 16 bytes
		// HmacMD5 yields 16 bytes, so the copy takes the whole output.
		System.arraycopy(mac.doFinal(request),0,messageHash,0,16);
	
		ByteArrayOutputStream baos_ma = new ByteArrayOutputStream();
		baos_ma.write(type);
		// The length octet is 16 + 2 = 18, matching the 18 counted in getBytes.
		baos_ma.write(RadiusUtil.getBytesFromLong(new Long(messageHash.length + 2).longValue(), 1));
		try {
			baos_ma.write(messageHash);
		} catch (IOException e) {
			throw new InvalidDataException("Failed to write the message authentication hash, with exception: " + e);	
		}
		return baos_ma.toByteArray();
	}

	/**
	 * Sets the server address for the packet (where it is to be sent).
	 * @param ip			Valid IP address (IPv4) or host name as a String
	 * @throws InvalidDataException	In case the host cannot be resolved
	 */
	public void setServerAddress(String ip) throws InvalidDataException {
		try {
			// Only an IPv4 result is accepted; a name resolving to IPv6 fails this cast and is
			// reported as InvalidDataException.
			this.serverAddress = (Inet4Address)Inet4Address.getByName(ip);
		} catch (UnknownHostException | ClassCastException e) {
			throw new InvalidDataException(e);
		}
	}
	
	/**
	 * Sets the server address for the packet (where it is to be sent).
	 * Takes an InetAddress object
	 * @param ip			The IP address (IPv4) of the server.
	 * @throws InvalidDataException
	 */
	public void setServerAddress(InetAddress ip) throws InvalidDataException {
		try {
			this.serverAddress = (Inet4Address) ip;
		} catch (ClassCastException e) {
			throw new InvalidDataException(e);
		}
	}

	/**
	 * Set the port number to be used for Radius authentication requests.
	 * 
	 * @param portNum		The port number on the server for authentication
	 */
	public void setServerAuthnPort(int portNum) {
		this.serverAuthnPort = portNum;
	}
	
	/**
	 * Set the port number to be used for Radius accounting requests.
	 * 
	 * @param portNum		The port number on the server for accounting
	 */
	public void setServerAcctgPort(int portNum) {
		this.serverAcctgPort = portNum;
	}

	/**
	 * Sets the number of retries to be done by this client.
	 * Any value less than 1 is not accepted by this method.
	 * The default is 3 retries.
	 * 
	 * @param retries	The number of retries as an int value
	 */
	public void setRetries(int retries) {
		// A value below 1 is ignored and the current count is kept.
		if (retries > 0)
			this.numRetries = retries;
	}
	
	/**
	 * Get the currently configured number of retries.
	 * 
	 * @return	The number of current retries for the client.	
	 */
	public int getRetries() {
		return this.numRetries;
	}
	
	/**
	 * Set the socket timeout in seconds.
	 * 
	 * @param soTO		The socket timeout in seconds as an int.
	 */
	public void setSocketTimeout(int soTO) {
		// Seconds are stored as milliseconds, so 5 becomes 5000. A value below 1 keeps the current
		// timeout.
		if (soTO > 0)
			this.socketTimeout = soTO * 1000;
	}

	/**
	 * Get the currently configured socket timeout.
	 * @return	The socket timeout in milliseconds as an int.
	 */
	public int getSocketTimeout() {
		return this.socketTimeout;
	}
	
}
