package com.jaltatia.security.iam.radius.core;

import com.jaltatia.security.iam.radius.util.Constants;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for all Radius packets. Provides most
 * of the implementation for common methods.
 */
public abstract class RadiusPacket {
	/**
	 * Unused within this class; each subclass declares its own CLASS_NAME.
	 */
	private static final String CLASS_NAME = RadiusPacket.class.getName(); 
	
	/** Code in the packet */
	byte code = -1;
	/** Identifier in the packet */
	byte identifier = 0;
	/** Packet's length */
	int length = -1;
	/** Authenticator for the packet */
	byte[] authenticator = null;
	
	/** Used for synchronization while calculating next identifier */
	private static Object packetIdLock = new Object();

	/** Secret shared between the Radius client and the server */
	byte[] sharedSecret;
	/** Address of the Radius server */
	Inet4Address serverAddress;
	/** Authentication port for contacting the Radius server. Defaulted to 1812. */
	int serverAuthnPort = Constants.PORT_AUTHENTICATION_DEFAULT;	/** Accounting port for contacting the Radius server. Defaulted to 1813. */
	int serverAcctgPort = Constants.PORT_ACCOUNTING_DEFAULT;
	/** The name of the vendor whose vendor-specific attributes have to be included */
	String vendorName = "";
	
	/** 
	 * List of attributes of the packet. 
	 */
	ArrayList<RadiusAttribute> attributes = new ArrayList<RadiusAttribute>();
	/**
	 * Keys and values are the same parent objects, so a parent found here is the one already in
	 * the attributes list.
	 */
	HashMap<RadiusAttribute, RadiusAttribute> parentHash = new HashMap<RadiusAttribute, RadiusAttribute>();
	/**
	 * Add a new attribute with the given name and value.
	 * If the attribute is a vendor-specific one, the parent is automatically added.
	 * 
	 * @param attrName		Name of the attribute
	 * @param value			Value of the attribute. Length of this object is not checked in this method.
	 * 						Type of this object is checked by the setValue() method of the attribute.
	 * @throws InvalidDataException
	 * @throws InvalidAttributeException
	 */
	public void addAttribute(String attrName, Object value) throws InvalidDataException, InvalidAttributeException {
		// May throw InvalidDataException and InvalidAttributeException
		RadiusAttribute attr[] = AttributeFactory.createByName(vendorName, attrName);
		
		// The value is set before anything is added, so a rejected value leaves the attributes
		// list and parentHash unchanged.
		attr[0].setValue(value);
		attributes.add(attr[0]);
		
		// If parent attribute was also created 
		if (attr.length > 1) {
			// Lookup uses equals(), so every child of the same vendor ends up under the one parent
			// added first. A newly created attr[1] that matches is dropped.
			RadiusAttribute parentAttr = parentAlreadyExists(parentHash, attr[1]);
			// If this is a new one, add it to the list
			if (parentAttr == null) {
				// The parent goes into the list after its first child, and only once per distinct
				// parent.
				attributes.add(attr[1]);
				parentHash.put(attr[1], attr[1]);
				// Also add the child to the parent
				attr[1].addChild(attr[0]);
			}
			else { // Else just add the child to the parent
				parentAttr.addChild(attr[0]);
			}
		}
	}

	/**
	 * Add the given attribute to the Radius packet.
	 * 
	 * Note: This method does not handle vendor-specific attributes. The parent attribute 
	 * must also be added to the packet for vendor-specific attributes. 
	 * 
	 * @param attrib	The attribute to add
	 */
	public void addAttribute(RadiusAttribute attrib) {
		// This does not touch parentHash, so a later name-based addAttribute will not find a
		// parent added here.
		this.attributes.add(attrib);
	}
	
	/**
	 * Get the attributes described by this Radius packet.
	 * 
	 * @return An unmodifiable list of RadiusAttribute objects
	 */
	public List<RadiusAttribute> getAttributes() {
		// The returned view cannot be modified, but it reflects attributes added later through
		// addAttribute.
		return Collections.unmodifiableList(this.attributes);
	}
	
	/**
	 * Check if the given parent attribute already exists in the 
	 * hash that keeps track of them.
	 *  
	 * @param parentHash	The hash of all the vendor-specific parent attributes
	 * @param current		The attribute being currently added
	 * @return		The parent attribute if found, else null if not present in the hash
	 */
	private static RadiusAttribute parentAlreadyExists(HashMap parentHash, RadiusAttribute current) {
		// This is a linear scan with equals() rather than parentHash.get(), so a match depends
		// only on RadiusAttribute.equals, not on hashCode.
		Iterator<RadiusAttribute> parentKeys = parentHash.keySet().iterator();
		RadiusAttribute parent = null;
		while (parentKeys.hasNext()) {
			parent = parentKeys.next();
			if (parent.equals(current)) {
				return parent;
			}
		}
		return null;
	}
	/**
	 * Get the authenticator for the packet.
	 * 
	 * @return	A list of bytes of the packet's authenticator or null
	 */
	public byte[] getAuthenticator() {
		return this.authenticator;
	}

	/**
	 * Get the code of the packet.
	 * 
	 * @return	The radius packet code or -1 if not specified.
	 */
	public byte getCode() {
		return this.code;
	}

	/**
	 * Get the identifier for the packet.
	 * 
	 * @return	The packet identifier
	 */
	public byte getIdentifier() {
		return this.identifier;
	}

	/**
	 * Get the length of the packet.
	 * 
	 * @return	The packet length or -1 if not set
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * Returns the next packet identifier to be used for the next packet.
	 *  
	 * @param currID	The current packet identifier
	 * @return	The next packet identifier to be used
	 */
	static int getNextPacketID(int currID) {
		synchronized (packetIdLock) {
			// Wraps to 1, never 0: 254 gives 255, and 255 gives 1.
			int nextID = currID + 1;
			if (nextID > 255)
				nextID = 1;
			
			return nextID;
		}
	}

	/**
	 * Gets the configured server address for the packet.
	 * 
	 * @return	The IP address (IPv4) of the server or null if not set.
	 */
	public Inet4Address getServerAddress() {
		return this.serverAddress;
	}

	/**
	 * Gets the port number to be used for Radius authentication requests.
	 * 
	 * @return	The port number on the server for authentication packets.
	 */
	public int getServerAuthnPort() {
		return this.serverAuthnPort;
	}

	/**
	 * Gets the port number to be used for Radius accounting requests.
	 * @return	The port number on the server for accounting packets.
	 */
	public int getServerAcctgPort() {
		return this.serverAcctgPort;
	}
	
	/**
	 * Set the vendor name for vendor-specific attributes.
	 * @param name	The vendor name.
	 */
	public void setVendorName(String name) {
		this.vendorName = name;
	}
	
	/**
	 * Get the vendor name for vendor-specific attributes.
	 * 
	 * @return	A string of the vendor name.
	 */
	public String getVendorName() {
		return this.vendorName;
	}
}
