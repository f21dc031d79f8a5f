package com.jaltatia.security.iam;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.util.LogEventCode;

/**
 * Factory to provide a container context object specific to the container.  This factory
 * relies on the system property JALTATIA.IAM.CONTAINERCONTEXT.CLASS, which should refer to the fully qualified class name
 * of the implementation.
 */
public class ContainerContextFactory {
    // used when JALTATIA.IAM.CONTAINERCONTEXT.CLASS is not set
    private static final String defaultContextClass = 
        "com.jaltatia.security.iam.jboss.JBossContainerContext"; 
    private static String contextClass = null;
    private static Logger logger = LogEventCode.getLogger();
    private static String classLoadProblem = null;
    
    static {
        // If the property is unset, the default class is used. If it is set to an empty string,
        // loading is skipped and getInstance returns null.
        contextClass = System.getProperty("JALTATIA.IAM.CONTAINERCONTEXT.CLASS");
        if (contextClass == null) {
            contextClass = defaultContextClass;
        }        
        if ((contextClass != null) && (contextClass.length() > 0)) {
            try {
                // Runs once, when this factory is initialized. Only ClassNotFoundException is
                // recorded, and that failure is then thrown again on every getInstance call. An
                // error thrown by the loaded class's own initializer escapes, and this factory
                // fails to initialize.
                Class.forName(contextClass);
            } catch (ClassNotFoundException e) {
                classLoadProblem = e.getMessage();
                logger.logEvent(LogEventCode.CC_CLASS_LOAD_FAILED, 
                        new Object[] { contextClass, e.getMessage() });
            }
        }        
    }
        
    /**
     * Returns an implementation of the container context interface, as determined by the system property
     * setting JALTATIA.IAM.CONTAINERCONTEXT.CLASS
     * 
     * If there is no context class configured, null is returned.
     *  
     * @return
     *      An instance of the container context interface.
     *      
     * @throws ConfigNotAvailableException   An exception if the configured class cannot be loaded or instantiated
     */
    public static IContainerContext getInstance() throws ConfigNotAvailableException {
        
        if (classLoadProblem != null) {
            throw new ConfigNotAvailableException(classLoadProblem);
        }
        
        IContainerContext containerContext = null;
        
        // A non-empty name is required here. Otherwise no instance is created and null is
        // returned.
        if (contextClass != null  &&  contextClass.trim().length() > 0) {
            try {
                // Creates a new instance on every call, which needs a public no-argument
                // constructor. Instantiation errors and a wrong type are both reported as
                // ConfigNotAvailableException.
                containerContext = (IContainerContext) Class.forName(contextClass).newInstance();
            } catch (Exception e) {
                String msg = new EventMsg(LogEventCode.CC_CLASS_LOAD_FAILED, 
                        new Object[] { contextClass, e.getMessage() }).getDecodedMsg();
                logger.error(msg);
                throw new ConfigNotAvailableException(msg);
            }
        }
        
        return containerContext;
    }
}
