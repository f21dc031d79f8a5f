/* Stand-in for the core-service user store (not served by any registry): a store call failed. */
package com.jaltatia.coreservice.um.domain.exceptions;

public class UserMgmtModelException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public UserMgmtModelException(String msg)
    {
        super(msg);
    }
}
