/*
 * Stand-in for the core-service user store (not served by any registry): how a user
 * authenticates, found by its name through UserMgmtModel.getEnumTypeByName.
 */
package com.jaltatia.coreservice.persistence.user;

public enum CsAuthenticationTypeEnum
{
    BASIC("basic");

    private final String name;

    CsAuthenticationTypeEnum(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
