package com.jaltatia.security.iam.saml;

/**
 * The "Scoping" element of a SAML Authentication Request.
 */
public interface Scoping
{
}
