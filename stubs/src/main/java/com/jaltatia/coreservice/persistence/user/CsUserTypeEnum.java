/*
 * Stand-in for the core-service user store (not served by any registry): the type of a user,
 * found by its name through UserMgmtModel.getEnumTypeByName.
 */
package com.jaltatia.coreservice.persistence.user;

public enum CsUserTypeEnum
{
    SERVICE_TECHNICIAN("service_technician");

    private final String name;

    CsUserTypeEnum(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
