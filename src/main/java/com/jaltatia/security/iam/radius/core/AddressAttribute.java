/*
 * Holds an IPv4 address as an attribute value and encodes it as the raw four address bytes. The
 * generic setValue(Object) picks a typed setter by the argument's runtime type: a String is
 * resolved by name, and an Inet4Address is stored directly.
 */
package com.jaltatia.security.iam.radius.core;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.util.LogEventCode;

import java.net.Inet4Address;
import java.net.UnknownHostException;

public class AddressAttribute extends RadiusAttribute {

	private static final String CLASS_NAME = AddressAttribute.class.getName();
    Inet4Address addressValue = null;
    
    private static com.jaltatia.common.logging.client.Logger logger = LogEventCode.getLogger();
    
    public AddressAttribute(String name, int id)
    {
	    super(name, id);
    }
    
    public byte[] getValueBytes()
    {
	    byte[] out = null;
	    // When no address has been set, getValueBytes returns null rather than an empty array.
	    Inet4Address tempValue = getValue();
	    if(tempValue != null)
	    {
		    out =  tempValue.getAddress();
	    }
	    
	    return out;
    }
    
    public void setValue(String inVal) throws InvalidDataException
    {
    	try
    	{
    		// getByName may perform a name lookup for a host name, and an unknown host becomes
    		// InvalidDataException. A name that resolves to IPv6 fails the cast with
    		// ClassCastException, which setValue(Object) wraps.
    		addressValue = (Inet4Address) Inet4Address.getByName(inVal);
    	}
	    catch (UnknownHostException e)
	    {
	    	throw new InvalidDataException(e);
	    }
    }
    
    public void setValue(byte[] inBytes)
    {
	    
    }
    
    public void setValue(Inet4Address inet)
    {
	    addressValue = inet;
    }
    
	@Override
	public void setValue(Object address) throws InvalidDataException
	{
		try
		{
			if(address instanceof String)
			{
				setValue((String) address);
			}
			else if(address instanceof Inet4Address)
			{
				setValue((Inet4Address) address);
			}
			else if(address instanceof byte[])
			{
				setValue((byte[]) address);
			}
			else
			{
				// A null argument reaches this branch, and getClass throws NullPointerException.
				throw new InvalidDataException("Given object's type (" + address.getClass().getName() + ") is not compatible with either String or Inet4Address classes.");
			}
		}
		
		catch(ClassCastException cc)
		{
			logger.error("AddressAttribute - setValue() - ClassCastExcetion " + cc.getMessage());
			throw new InvalidDataException(cc);
		}
	}
	
	public Inet4Address getValue()
	{
		return addressValue;
	}
}
