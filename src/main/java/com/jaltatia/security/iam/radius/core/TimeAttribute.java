package com.jaltatia.security.iam.radius.core;

import com.jaltatia.security.iam.radius.util.RadiusUtil;

import java.util.Date;

/**
 * Represents a Date type for a Radius packet. The value is stored as a
 * Date and converted from its time in milliseconds when written.
 * 
 */
public class TimeAttribute extends RadiusAttribute {
	private static final String CLASS_NAME = TimeAttribute.class.getName();
	
	Date dateVal = null;
	
	/**
	 * Instantiate a TimeAttribute object with the given code.
	 * 
	 * @param name	The User-friendly name of the attribute
	 * @param code	The attribute's code as an int.
	 */
	public TimeAttribute(String name, int code) {
		super(name, code);
	}
	
	@Override
	public byte[] getValueBytes() {
		// An unset date yields null bytes.
		Date tempVal = getValue();
    	if (tempVal != null)
    	    return RadiusUtil.convertLongToBytes(tempVal.getTime());
    	
    	return null;
	}
	
	/**
	 * Set the value of this attribute. Does the following validations before setting the 
	 * value:
	 * <Ul>
	 * 	<LI>If the Date object is null, an error is thrown.
	 * </Ul>
	 * 
	 * @param inVal		The Date to be set as the value of this attribute
	 * @throws InvalidDataException
	 */
	public void setValue(Date inVal) throws InvalidDataException {
		// Validate values
		if (inVal == null)
			throw new InvalidDataException("Given date/time cannot be null.");

		// The caller's Date is kept as is, so later changes to it change this value.
		this.dateVal = inVal;
	}
	
	@Override
	public Date getValue() {
		return this.dateVal;
	}
	
	// Byte values are ignored
	public void setValue(byte[] inBytes) throws InvalidDataException {
	}

	@Override
	public void setValue(Object value) throws InvalidDataException {
		try {
			if (value instanceof Date)
				setValue((Date)value);
			else if (value instanceof byte[])
				setValue((byte[]) value);
			else
				throw new InvalidDataException("Given object's type (" + value.getClass().getName() 
					+ ") is not compatible with Date class.");
		} catch (ClassCastException cc) {
			cc.printStackTrace();
			throw new InvalidDataException(cc);
		}
		
	}

}
