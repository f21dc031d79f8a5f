/* Stand-in for the maker's SPM configuration client (not served by any registry): the profile cannot be read. */
package com.jaltatia.panther.config.spm.common;

public class InvalidProfileException extends Exception
{
    public InvalidProfileException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
