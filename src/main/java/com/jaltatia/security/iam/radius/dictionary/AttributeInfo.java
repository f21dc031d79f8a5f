/*
 * Holds what the dictionary loader knows about one attribute: its name, numeric identifier, value
 * type and its place among container attributes. The child and parent flags and the parent and
 * child links are set through separate setters, and nothing here keeps them consistent, so whoever
 * fills an instance sets each one.
 */
package com.jaltatia.security.iam.radius.dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This is a data structure holding all the required information about a radius attribute.
 *
 */
public class AttributeInfo
{
	private static final String CLASS_NAME = AttributeInfo.class.getName();
	public enum ATTRIBUTE_TYPE {TEXT, STRING, INTEGER, DATETIME, ADDRESS, CONTAINER};
	
	String  attributeName;
	int     identifier;
	ATTRIBUTE_TYPE type;
	boolean child = false;
	boolean parent = false;
	/**
	 * Created with the object, so getChildAttrs returns an empty list rather than null before any
	 * child is added.
	 */
	ArrayList<AttributeInfo> childAttrs = new ArrayList<AttributeInfo>();
	AttributeInfo parentAttribute = null;
	
	public String getAttributeName()
	{
		return attributeName;
	}
	public void setAttributeName(final String anAttributeName)
	{
		attributeName = anAttributeName;
	}
	public int getIdentifier()
	{
		return identifier;
	}
	public void setIdentifier(final int anIdentifier)
	{
		identifier = anIdentifier;
	}
	public ATTRIBUTE_TYPE getType()
	{
		return type;
	}
	public void setType(final ATTRIBUTE_TYPE aType)
	{
		type = aType;
	}
	public boolean isChild()
	{
		return child;
	}
	public void setChild(final boolean aChild)
	{
		child = aChild;
	}
	public boolean isParent()
	{
		return parent;
	}
	public void setParent(final boolean aParent)
	{
		parent = aParent;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up in this attribute.
	 */
	public List<AttributeInfo> getChildAttrs()
	{
		return childAttrs;
	}

	/**
	 * Duplicates are kept, and the child's parentAttribute is not set here.
	 */
	public void addChildAttrs(final AttributeInfo aChild)
	{
		childAttrs.add(aChild);
	}

	public AttributeInfo getParentAttribute()
	{
		return parentAttribute;
	}

	public void setParentAttribute(final AttributeInfo aParentAttribute)
	{
		parentAttribute = aParentAttribute;
	}
}
