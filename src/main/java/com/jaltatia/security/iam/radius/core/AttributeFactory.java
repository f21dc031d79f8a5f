/*
 * Turns dictionary entries into RadiusAttribute objects. createByName and createByCode look the
 * attribute up in the vendor's Dictionary and hand the AttributeInfo to createAttribute, which
 * chooses the class. A name registered in implClasses is loaded by reflection; otherwise the
 * attribute's type selects a built-in class. createByName also builds the dictionary parent of the
 * attribute and flags the pair as parent and child.
 */
package com.jaltatia.security.iam.radius.core;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.radius.dictionary.AttributeInfo;
import com.jaltatia.security.iam.radius.dictionary.Dictionary;
import com.jaltatia.security.iam.util.LogEventCode;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Class responsible for creating any attribute class object.
 *
 */
public class AttributeFactory
{
	private static final String CLASS_NAME = AttributeFactory.class.getName();
	private static com.jaltatia.common.logging.client.Logger logger = LogEventCode.getLogger();
	/**
	 * Registered implementation classes take precedence over the type-based choice. Each
	 * registered class needs a public constructor taking String and Integer.
	 */
	private static Hashtable<String, String> implClasses = new Hashtable<String, String>();
	
	static
	{
		implClasses.put("User-Password", "com.jaltatia.security.iam.radius.attrib.PasswordAttribute");
	}
	
	/**
	 * Creates the attribute for the given name from the dictionary. If the dictionary defines a parent
	 * for it, the parent attribute is created as the second element.
	 */
	public static RadiusAttribute[] createByName(String vendorName, String attrName) throws InvalidAttributeException
	{
		final AttributeInfo ai = Dictionary.lookupAttrByName(vendorName, attrName);
		if(ai == null)
		{
			throw new InvalidAttributeException("Given attribute name - '" + attrName + "' - not found in the dictionary.");
		}
		
		int numAttributes = 1;
		final AttributeInfo parent = ai.getParentAttribute();
		// With a parent the result has two slots: index 0 holds the requested attribute and index
		// 1 its parent. For example, an attribute whose dictionary entry names a container parent
		// yields [attribute with isChild true, parent with isParent true].
		if(parent != null)
		{
			numAttributes = 2;
		}
		
		final RadiusAttribute[] attribs = new RadiusAttribute[numAttributes];
		attribs[0] = createAttribute(ai);
		if(parent != null && attribs[0] != null)
		{
			attribs[1] = createAttribute(parent);
			attribs[1].setParent(true);
			attribs[0].setChild(true);
		}
		
		return attribs;
	}
	
	/**
	 * Creates the attribute for the given attribute code, as found in a packet.
	 */
	public static RadiusAttribute createByCode(String vendorName, int id) throws InvalidAttributeException
	{
		// An unknown id gives a null AttributeInfo, so this returns null instead of throwing,
		// unlike createByName.
		final AttributeInfo ai = Dictionary.lookupAttrById(vendorName, id);
		
		return createAttribute(ai);
	}
	
	/**
	 * Creates an attribute depending on the type, since the parent/child info is available in it.
	 * @param ai
	 * @return
	 * @throws InvalidAttributeException
	 */
	public static RadiusAttribute createAttribute(AttributeInfo ai) throws InvalidAttributeException
	{
		if(ai == null)
		{
			return null;
		}
		
		RadiusAttribute attribute = null;
		final String attrName = ai.getAttributeName();
		final String implClass = implClasses.get(ai.getAttributeName());
		if(implClass != null)
		{
			try
			{
				// Any reflection failure is logged and leaves attribute null, so the
				// InvalidAttributeException below is thrown. Failures include a missing class, no
				// matching constructor, or a constructor that throws.
				final Constructor<?> constructor = Class.forName(implClass).getConstructor(new Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.Integer")});
				attribute = (RadiusAttribute) constructor.newInstance(attrName, ai.getIdentifier());
			}
			catch(Exception e)
			{
				logger.logEvent(LogEventCode.RD_ATTR_IMPL_LOAD_FAILED, new Object[] {implClass, ai.getType(), e.getMessage()});
			}
		}
		else if(ai.getType().equals(AttributeInfo.ATTRIBUTE_TYPE.ADDRESS))
		{
			attribute = new AddressAttribute(attrName, ai.getIdentifier());
		}
		else if(ai.getType().equals(AttributeInfo.ATTRIBUTE_TYPE.DATETIME))
		{
			attribute = new TimeAttribute(attrName, ai.getIdentifier());
		}
		else if(ai.getType().equals(AttributeInfo.ATTRIBUTE_TYPE.INTEGER))
		{
			attribute = new IntegerAttribute(attrName, ai.getIdentifier());
		}
		else if(ai.getType().equals(AttributeInfo.ATTRIBUTE_TYPE.STRING))
		{
			attribute = new StringAttribute(attrName, ai.getIdentifier());
		}
		else if(ai.getType().equals(AttributeInfo.ATTRIBUTE_TYPE.TEXT))
		{
			attribute = new TextAttribute(attrName, ai.getIdentifier());
		}
		else if(ai.getType().equals(AttributeInfo.ATTRIBUTE_TYPE.CONTAINER))
		{
			attribute = new ContainerAttribute(attrName, ai.getIdentifier());
		}
		
		// Reaching here with null means either a type outside the six handled ones or a failed
		// reflective load.
		if(attribute == null)
		{
			throw new InvalidAttributeException("Failed to load the implementation class for the attribute - '" + attrName + "' - with the type - " + ai.getType() + ".");
		}
		else
		{
			return attribute;
		}
	}
}
