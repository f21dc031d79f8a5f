package com.jaltatia.security.iam.ibm;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.IIAMLogout;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.LogEventCode;
import com.jaltatia.security.iam.util.LogoutFailedException;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Implements the logout() method to perform logout in IBM Application server
 * environment.
 * 
 * When an HTTP request is received, it does the following: -
 * 
 * <li>Forwards the request to logout servlet specified by
 * com.jaltatia.security.iam.util.IAMConstants.IBM_LOGOUT_SERVLET followed by the
 * actual page(JSP) to load after logout operation
 * 
 * 
 */

public class WASLogout implements IIAMLogout {
	private static Logger logger = LogEventCode.getLogger();

	public void logout(HttpServletRequest request, HttpServletResponse response,
			String redirectToURL) throws LogoutFailedException {
		// Delegates with the LOGOUT action.
		logout(request, response, redirectToURL, IIAMLogout.ACTION.LOGOUT);
	}

	public void logout(HttpServletRequest request, HttpServletResponse response,
			String redirectToURL, com.jaltatia.security.iam.IIAMLogout.ACTION action)
			throws LogoutFailedException {
		logger.logEvent(LogEventCode.LOGOUT_IMPL_CALLED, new Object[] { "WASLogout" });
		logger.logEvent(LogEventCode.LOGOUT_URL_HAS_CONTEXT_ROOT,
				new Object[] { redirectToURL });
		// The servlet path and redirect URL are joined with no separator, so redirectToURL must
		// carry its own leading "/" or query part; a null URL becomes the text "null".
		String logoutPage = IAMConstants.IBM_LOGOUT_SERVLET + redirectToURL;
		logger.logEvent(LogEventCode.LOGOUT_PAGE, new Object[] { logoutPage });

		// Forward to the IBM logout servlet
		RequestDispatcher disp = request.getRequestDispatcher(logoutPage);
		// Any failure from forward, including a NullPointerException from a null dispatcher, is
		// logged and rethrown as LogoutFailedException.
		try {
			disp.forward(request, response);
		} catch (Exception e) {
			logger.logEvent(LogEventCode.LOGOUT_PAGE_FWD_FAILED, new Object[] {
					logoutPage, e.getMessage() });
			throw new LogoutFailedException(e.getLocalizedMessage());
		}
	}
}
