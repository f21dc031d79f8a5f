/*
 * Passes the element name straight to ConditionAbstractType and adds no fields.
 */
package com.jaltatia.security.iam.saml;

public abstract class OneTimeUseType extends ConditionAbstractType
{
	public OneTimeUseType(String name)
	{
		super(name);
	}
}
