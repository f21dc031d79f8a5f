/*
 * Base type for RADIUS attributes. It stores the one-byte type code and name, the shared secret
 * and request authenticator that subclasses read when encoding, and parent/child flags with a
 * child list. getOrderedBytes writes type, length and value bytes. A parent's value is the
 * concatenation of its children's output, and a child writes bytes only when called by its parent.
 */
package com.jaltatia.security.iam.radius.core;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The base class for all RADIUS attributes. Must be subclassed for every, singular data-type.
 *
 */
public abstract class RadiusAttribute
{
	private static final String CLASS_NAME = RadiusAttribute.class.getName();

	private static com.jaltatia.common.logging.client.Logger logger = LogEventCode.getLogger();
	private byte[] sharedSecret = null;
	private byte[] reqAuth = null;
	private String name = null;
	private byte type;
	private boolean parent = false;
	private boolean child = false;
	ArrayList<RadiusAttribute> childAttrs = new ArrayList<RadiusAttribute>();
	
	public RadiusAttribute(String attrName, int id)
	{
		this.name = attrName;
		// The id is narrowed to one byte. 200 is stored as -56 and returned as -56 by getType, yet
		// written to the stream as 200 again, because write keeps the low 8 bits.
		this.type = (byte)id;
	}
	
	public byte[] getOrderedBytes(boolean calledFromParent) throws IOException
	{
		logger.fine("RadiusAttribute.getOrderedBytes(): name is " + name + " and calledFromParent is " + calledFromParent);
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    
		// 1. For normal attributes and for children written by their parent, just write the attribute code, value bytes in order
		if((!parent && !child) || (child && calledFromParent))
		{
			baos.write(type);
			byte[] value = getValueBytes();
			// The length counts the type and length bytes plus the value, so a 4-byte value gives
			// 6. Only the low 8 bits are written, so the total must stay below 256.
			baos.write(value.length+2);
			try
			{
				baos.write(value);
			}
			catch(IOException e)
			{
				logger.error("RadiusAttribute - getOrderedBytes - error writing to stream " + e.getMessage());
				return null;
			}
		}
		// 2. For parents, loop through the children attributes and recurse.
		else if(parent)
		{
			// Children are written with calledFromParent true, which lets child-flagged attributes
			// emit their bytes here. Two 6-byte children give a 12-byte value and a parent length
			// of 14.
			final ByteArrayOutputStream childBaos = new ByteArrayOutputStream();
			for(int childNum = 0; childNum < childAttrs.size(); childNum++)
			{
				childBaos.write(((childAttrs.get(childNum)).getOrderedBytes(true)));
			}
			byte[] value = childBaos.toByteArray();
			baos.write(type);
			baos.write(value.length+2);
			try
			{
				baos.write(value);
			}
			catch(IOException e)
			{
				logger.error("RadiusAttribute - getOrderedBytes - error writing to stream " + e.getMessage());
				return null;
			}
		}
		// 3. Children are written only through their parent, so nothing is written here.
	    else if(child & !calledFromParent)
	    {
	    	// A child called directly returns an empty array, so its bytes appear only inside its
	    	// parent's value.
	    	;
	    }
		return baos.toByteArray();
	}
	
 	public void setSharedSecret(byte[] ss)
 	{
	    this.sharedSecret = ss;
    }
	
 	public void setSharedSecret(String ss)
 	{
	    // String.getBytes uses the platform default charset.
	    this.sharedSecret = ss.getBytes();
    }
	
	public byte[] getSharedSecret()
	{
		return sharedSecret;
	}
	
	public void setRequestAuthenticator(byte[] ra)
	{
		this.reqAuth = ra;
	}
	
	public void setRequestAuthenticator(String ra)
	{
		this.reqAuth = ra.getBytes();
	}
	
	public byte[] getRequestAuthenticator()
	{
		return reqAuth;
	}
	
    public abstract byte[] getValueBytes();
    
    public int getType()
	{
		return type;
	}
	
    public String getName()
    {
    	return name;
    }
    
	public abstract Object getValue();
	
	public abstract void setValue(Object value) throws InvalidDataException;
    
    public void addChild(RadiusAttribute child)
    {
    	// Null children are ignored, while duplicates are kept and serialised more than once.
    	if(child != null)
    	{
    		childAttrs.add(child);
    	}
    }
    
    public boolean equals(Object obj)
    {
    	boolean result = false;
    	if(obj instanceof RadiusAttribute)
    	{
    		RadiusAttribute input = (RadiusAttribute)obj;
    		// Equality compares the name ignoring case and the type code; values are not compared.
    		if((input.getName()).equalsIgnoreCase(getName()) && (input.getType() == getType()))
    		{
    			result = true;
    		}
    	}

    	return result;
    }

	public boolean isParent()
	{
		return parent;
	}

	public void setParent(boolean parent)
	{
		this.parent = parent;
	}

	public boolean isChild()
	{
		return child;
	}

	public void setChild(boolean child)
	{
		this.child = child;
	}
	
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
	
	public String toString()
	{
		// getValue is dispatched to the subclass, so a ContainerAttribute prints null here.
		return "RadiusAttribute[" + getName() + "=" + getValue() + "]";
	}
}
