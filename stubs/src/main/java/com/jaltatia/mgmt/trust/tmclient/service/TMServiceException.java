/* Stand-in for the maker's trust-management client (not served by any registry): a query failed. */
package com.jaltatia.mgmt.trust.tmclient.service;

public class TMServiceException extends Exception
{
    public TMServiceException(String msg)
    {
        super(msg);
    }
}
