package com.jaltatia.security.iam.radius.core;

/**
 * Represents a String data type for a Radius packet. 
 */
public class StringAttribute extends RadiusAttribute {
	private static final String CLASS_NAME = StringAttribute.class.getName();
	
	/**
	 * The caller's array is stored as is, so later changes to it change this value.
	 */
	byte[] stringVal = null;
	
	/**
	 * Predefined/constant lengths for value of this attribute.
	 */
	private static final int MAX_LENGTH = 253, MIN_LENGTH = 1;

	/**
	 * Instantiate a StringAttribute object with the given code.
	 * @param name	The User-friendly name of the attribute
	 * @param code	The attribute's code as an int.
	 */
	public StringAttribute(String name, int code) {
		super(name, code);
	}
	
	@Override
	public byte[] getValueBytes() {
		return getInternalValue();
	}
	
	/**
	 * Set the value of this attribute. Does the following validations before setting the 
	 * value:
	 * <Ul>
	 * 	<LI>The length of the given byte array is obtained
	 *  <LI>If the length is outside the valid limits (<Font face="courier new">MIN_LENGTH..MAX_LENGTH</Font>), an error is thrown. 
	 * </Ul>
	 * 
	 * @param inVal		The bytes to be set as the value of this attribute
	 * @throws InvalidDataException
	 */
	public void setValue(byte[] inVal) throws InvalidDataException {
		// Validation runs before assignment, so a rejected value keeps the previous one.
		validate(inVal);

		this.stringVal = inVal;
	}
	
	public byte[] getInternalValue() {
		return getValue();
	}
	
	@Override
	public byte[] getValue() {
		return this.stringVal;
	}
	
	/**
	 * The range is 1 to 253 because the attribute length octet is at most 255, and two of those
	 * bytes are type and length.
	 */
	private static void validate(byte[] inVal) throws InvalidDataException {
		if (inVal == null) throw new InvalidDataException("NULL is not a valid value for string data.");

		// Validate values
		if (inVal.length < MIN_LENGTH || inVal.length > MAX_LENGTH)
			throw new InvalidDataException("Length of the given data (" + inVal.length 
				+ ") is outside valid range. Range is " + MIN_LENGTH + " to " + MAX_LENGTH + ".");
	}
	
	@Override
	public void setValue(Object value) throws InvalidDataException {
		try {
			// A String is converted with the platform default charset, so the stored bytes and
			// their length depend on it.
			if (value instanceof byte[])
				setValue((byte[])value);
			else if (value instanceof String)
				setValue(((String) value).getBytes());
			else 
				throw new InvalidDataException("Given object's type (" + value.getClass().getName() 
					+ ") is not compatible with either String or byte[] classes.");
		} catch (ClassCastException cc) {
			cc.printStackTrace();
			throw new InvalidDataException(cc);
		}
	}

}
