/* Stand-in for the maker's SPM configuration client (not served by any registry): an attribute of the profile is malformed. */
package com.jaltatia.panther.config.spm.common;

public class InvalidAttributeException extends Exception
{
    public InvalidAttributeException(String msg)
    {
        super(msg);
    }
}
