/*
 * Stand-in for the role store of the maker's role-based access control (not served by any
 * registry): a role, equal to any other of the same name.
 */
package com.jaltatia.mgmt.rbac.persistence;

import java.io.Serializable;

public class Csrole implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    public Csrole()
    {
    }

    public Csrole(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Csrole && String.valueOf(name).equals(String.valueOf(((Csrole) other).name));
    }

    @Override
    public int hashCode()
    {
        return String.valueOf(name).hashCode();
    }
}
