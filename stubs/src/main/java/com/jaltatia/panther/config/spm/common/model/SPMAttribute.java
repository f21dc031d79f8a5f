/* Stand-in for the maker's SPM configuration client (not served by any registry): one name/value attribute of a profile. */
package com.jaltatia.panther.config.spm.common.model;

public class SPMAttribute
{
    private final String name;
    private final String value;

    public SPMAttribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
