package com.jaltatia.security.iam;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.util.LogEventCode;

/**
 * Factory to provide the IIAMLogout object
 */
public class IAMLogoutFactory {
    /** The default logout implementation class to load.
     * The system property JALTATIA.IAM.LOGOUT.CLASS can be used to override
     * the default. */
    private static final String defaultLogoutClass = "com.jaltatia.security.iam.tomcat.TomcatLogout";
    /** The configured name of the logout class */
    private static String logoutClass = null;
    private static Logger logger = LogEventCode.getLogger();
    private static boolean classLoaded = false;
    private static String classLoadProblem = null;
    
    static {
        // Unlike ContainerContextFactory, an empty property value is not skipped. Loading ""
        // fails, so getInstance always throws.
        logoutClass = System.getProperty("JALTATIA.IAM.LOGOUT.CLASS");
        if (logoutClass == null) {
            logoutClass = defaultLogoutClass;
        }
        
        try {
            // Loadability is checked only once. After a failure, classLoaded stays false and every
            // getInstance call throws, until this class is loaded again.
            Class.forName(logoutClass);
            classLoaded = true;
        } catch (ClassNotFoundException e) {
            classLoadProblem = e.getMessage();
            logger.logEvent(LogEventCode.LOGOUT_IMPL_LOAD_FAILED, 
                    new Object[] { logoutClass, e.getMessage() });
        }
    }
        
    /**
     * Factory call to the return an instance of the IIAMLogout interface. 
     * @return
     *      An instance of the IIAMLogout interface.
     *      
     * @throws ConfigNotAvailableException + An exception raised when the logout implementation is unavailable.
     */
    public static IIAMLogout getInstance() throws ConfigNotAvailableException {

        if (!classLoaded) {
            throw new ConfigNotAvailableException(classLoadProblem);
        }

        IIAMLogout iamLogout = null;
        try {
             // Creates a new instance on every call. Instantiation errors, and a class that does
             // not implement IIAMLogout, are logged as fatal and rethrown as
             // ConfigNotAvailableException.
             iamLogout = (IIAMLogout) Class.forName(logoutClass).newInstance();
        } catch (Exception e) {
            String msg = new EventMsg(LogEventCode.LOGOUT_IMPL_LOAD_FAILED, 
                    new Object[] { logoutClass, e.getMessage() }).getDecodedMsg();
            logger.fatal(msg, e);
            throw new ConfigNotAvailableException(msg);
       }
       return iamLogout;
    }
}
