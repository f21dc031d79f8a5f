package com.jaltatia.security.iam;

import com.jaltatia.security.iam.util.LogoutFailedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * IIAMLogout - DOCUMENT_IAM Logout interface to clear the security subject and container context for JBoss or tomcat
 */
public interface IIAMLogout {
    /**
     * Logout the user.
     * 
     * @param req
     *        the HttpServletRequest
     * @param resp
     *        the HttpServletResponse
     * @param localeString
     *        the locale info
     * @throws LogoutFailedException 
     */
    void logout(HttpServletRequest req, HttpServletResponse resp, String localeString) throws LogoutFailedException;
    
    /** Enumeration values for ACTION */
    public static enum ACTION { LOGOUT, SESSION_TIMEOUT };
    
    /**
     * This logout will handle the logout action and redirect to
     * application specific timeout action
     * @param req
     *        the HttpServletRequest
     * @param resp
     *        the HttpServletResponse
     * @param localeString
     *        the locale info
     * @param action
     *        the logout action
     * @throws LogoutFailedException
     */
    void logout(HttpServletRequest req, HttpServletResponse resp, String localeString, ACTION action) throws LogoutFailedException;


}
