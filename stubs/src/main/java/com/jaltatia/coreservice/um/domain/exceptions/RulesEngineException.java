/* Stand-in for the core-service user store (not served by any registry): a user breaks the store's rules. */
package com.jaltatia.coreservice.um.domain.exceptions;

public class RulesEngineException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public RulesEngineException(String msg)
    {
        super(msg);
    }
}
