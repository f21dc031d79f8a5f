package com.jaltatia.security.iam.radius.core;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * 
 * Represents a Text data type for a Radius packet. A  
 * UTF-8 encoded string, which may contain multi-byte characters.
 */
public class TextAttribute extends RadiusAttribute {
	private static final String CLASS_NAME = TextAttribute.class.getName();
	private static Logger logger = LogEventCode.getLogger();
	
	/**
	 * Set only inside validate(), which both checks and stores the value.
	 */
	byte[] textVal = null;
	/**
	 * Predefined/constant lengths for value of this attribute.
	 */
	private static final int MAX_LENGTH = 253, MIN_LENGTH = 1;

	/**
	 * Instantiate a TextAttribute object with the given code.
	 * @param name	The User-friendly name of the attribute
	 * @param code	The attribute's code as an int.
	 */
	public TextAttribute(String name, int code) {
		super(name, code);
	}
	@Override
	public byte[] getValueBytes() {
		return getInternalValue();
	}
	
	public byte[] getInternalValue() {
		return getValue();
	}
	
	/**
	 * Set the value of this attribute. Does the following validations before setting the 
	 * value:
	 * <Ul>
	 * 	<LI>The length of the UTF-8 encoding of the given String is obtained
	 *  <LI>If the length is outside the valid limits (<Font face="courier new">MIN_LENGTH..MAX_LENGTH</Font>), an error is thrown. 
	 * </Ul>
	 * 
	 * @param inVal		The String to be set as the value of this attribute
	 * @throws InvalidDataException
	 */
	public void setValue(String inVal) throws InvalidDataException {
				
		// Validates and stores the value
		validate(inVal);
	}
	
	@Override
	public byte[] getValue() {
		return this.textVal;
	}
	
	/**
	 * Takes a String as input and sets its UTF-8 bytes to be the value
	 * of this attribute.
	 * @param inVal	A String
	 * @throws InvalidDataException	If the UTF-8 byte length is outside 1 to 253.
	 */
	private void validate(String inVal) throws InvalidDataException {
		if (inVal == null) throw new InvalidDataException("NULL is not a valid value for text data.");

		try {
			// Stored before the length check; a failed check below resets it to null, so a
			// rejected value also clears the previous one.
			this.textVal = inVal.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new InvalidDataException(e);
		}
		int length = this.textVal.length;
		if (length < MIN_LENGTH || length > MAX_LENGTH) {
			this.textVal = null;
			throw new InvalidDataException("Length of the given data (" + length 
					+ ") is outside valid range. Range is " + MIN_LENGTH + " to " + MAX_LENGTH + ".");
		}
	}
	
	/**
	 * Takes a UTF-8 encoded byte-array as input and sets it to be the value
	 * of this attribute.
	 * @param	inBytes	UTF-8 encoded bytes
	 * @throws InvalidDataException	If the UTF-8 byte length is outside 1 to 253.
	 */
	public void setValue(byte[] inBytes) throws InvalidDataException {
		// The bytes are decoded and then re-encoded, so invalid sequences become U+FFFD. One byte
		// 0xFF is stored as 3 bytes, and the length check applies to the re-encoded size. An empty
		// array is rejected as length 0.
		setValue(new String(inBytes, StandardCharsets.UTF_8));
	}

	@Override
	public void setValue(Object value) throws InvalidDataException {
		try {
			if (value instanceof String)
				setValue((String)value);
			else if (value instanceof byte[]) {
				setValue((byte[])value);
			}
			else
				throw new InvalidDataException("Given object's type (" + value.getClass().getName() 
					+ ") is not compatible with String class.");
				
		} catch (ClassCastException cc) {
			logger.error("TextAttribute setValue() - class cast exception " + cc.getMessage());
			throw new InvalidDataException(cc);
		}
	}
}
