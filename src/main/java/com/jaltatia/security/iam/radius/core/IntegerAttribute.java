/*
 * Holds a RADIUS integer as a long and encodes it through RadiusUtil. setValue(Object) sends Long
 * and Integer through the range-checked setValue(long), and byte arrays through decoding.
 */
package com.jaltatia.security.iam.radius.core;

import com.jaltatia.security.iam.radius.util.RadiusUtil;

public class IntegerAttribute extends RadiusAttribute {

	private static final String CLASS_NAME = IntegerAttribute.class.getName();
	private static final long MINIMUM_VALUE = 0;
	/**
	 * 4294967295 is 2^32 - 1, the largest unsigned 32-bit value, so validate rejects -1 and
	 * 4294967296.
	 */
	private static final long MAXIMUM_VALUE = 4294967295L;
    long intValue = 0;

    public IntegerAttribute(String name, int id)
    {
	    super(name, id);
    }
    
    public byte[] getValueBytes()
    {
	    // getValue boxes the primitive field, so tempVal is never null.
	    Long tempVal = getValue();
	    // A value of 0 is encoded too, as four zero bytes.
	    if(tempVal != 0)
	    {
		    return RadiusUtil.convertLongToBytes(tempVal.longValue());
	    }
	    else
	    {
	    	return RadiusUtil.convertLongToBytes(0);
	    }
    }
    
    private static boolean validate(long inVal)
    {
    	if(inVal >= MINIMUM_VALUE && inVal <= MAXIMUM_VALUE)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    public void setValue(long inVal) throws InvalidDataException
    {
	    if(!validate(inVal))
	    {
	    	throw new InvalidDataException("Invalid integer value (out of bounds for a valid Radius allowed value)..." + inVal);
	    }
    	
    	intValue = inVal;
    }
    
    public void setValue(byte[] inBytes)
    {
	    // The whole array is decoded as one number, and validate is not applied on this path.
	    intValue = RadiusUtil.getLongFromBytes(inBytes, 0, inBytes.length);
    }
    
    public Long getValue()
    {	    
	    return intValue;
    }
    
    public void setValue(Long longValue)
    {
	    // This stores the value without calling validate, and a null argument throws
	    // NullPointerException on unboxing.
	    intValue = longValue;
    }
    
    public void setValue(Integer integerValue)
    {
	    intValue = integerValue;
    }
    
	/**
	 * Long and Integer inputs go to setValue(long), which checks the range.
	 */
	@Override
	public void setValue(Object value) throws InvalidDataException
	{
		try
		{
			if(value instanceof Long)
			{
				setValue(((Long) value).longValue());
			}
			else if(value instanceof Integer)
			{
				setValue(((Integer) value).longValue());
			}
			else if(value instanceof byte[])
			{
				setValue((byte[]) value);
			}
			else
			{
				// A null value lands here, and getClass throws NullPointerException.
				throw new InvalidDataException("Given object's type (" + value.getClass().getName() + ") is not compatible with either Long or Integer classes.");
			}
		}
		
		catch(ClassCastException cc)
		{
			cc.printStackTrace();
			throw new InvalidDataException(cc);
		}
	}

}
