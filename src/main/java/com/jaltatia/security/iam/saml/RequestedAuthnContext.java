/*
 * A marker interface with no members, for requested authentication context types.
 */
package com.jaltatia.security.iam.saml;

public interface RequestedAuthnContext
{
}
