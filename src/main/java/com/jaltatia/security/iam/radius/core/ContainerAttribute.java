/*
 * Represents an attribute with no value of its own. getValue and getValueBytes return null, and
 * setValue always throws InvalidDataException.
 */
package com.jaltatia.security.iam.radius.core;

public class ContainerAttribute extends RadiusAttribute
{
	private static final String CLASS_NAME = ContainerAttribute.class.getName();
	
	public ContainerAttribute(String name, int id)
	{
		super(name, id);
	}
	
	@Override
	public Object getValue()
	{
		return null;
	}
	
	@Override
	public byte[] getValueBytes()
	{
		return null;
	}
	
	@Override
	public void setValue(Object value) throws InvalidDataException
	{
		throw new InvalidDataException("Cannot set value for an attribute of type container.");
	}
}
