package com.jaltatia.security.iam;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;
import com.jaltatia.security.iam.util.LogEventCode;

public class SubjectMapperFactory {
    /** The default class to load for SubjectMapper implementation.
     * One can override the implementation class by setting
     * the system property JALTATIA.IAM.SUBJECTMAPPER.CLASS. */
    private static final String defaultMapperClass = "com.jaltatia.security.iam.upm.UPMSubjectMapper";
    private static String mapperClass = null;
    private static Logger logger = LogEventCode.getLogger();
    private static boolean classLoaded = false;
    private static String classLoadProblem = null;
    
    static {
        // An unset property falls back to the UPM mapper. An empty value is not skipped, so
        // loading fails and getInstance always throws.
        mapperClass = System.getProperty("JALTATIA.IAM.SUBJECTMAPPER.CLASS");
        if (mapperClass == null) {
            mapperClass = defaultMapperClass;
        }
        
        try {
            // Checked only once. A ClassNotFoundException leaves classLoaded false, and its
            // message is thrown again on every getInstance call.
            Class.forName(mapperClass);
            classLoaded = true;
        } catch (ClassNotFoundException e) {
            classLoadProblem = e.getMessage();
            logger.logEvent(LogEventCode.SM_IMPL_CLASS_LOAD_FAILED, 
                    new Object[] { mapperClass, e.getMessage() });
        }
    }
        
    /**
     * This factory call retrieves a security SubjectMapper. <br><br>
     * 
     * This implementation uses the JALTATIA.IAM.SUBJECTMAPPER.CLASS system property to locate
     * the implementation object's name to be loaded.
     * 
     * @return 
     *                      A SubjectMapper object.
     *                      
     * @throws ConfigNotAvailableException + An exception on failure to load the SubjectMapper class.               
     */
    public static ISubjectMapper getInstance() throws ConfigNotAvailableException {

        if (!classLoaded) {
            throw new ConfigNotAvailableException(classLoadProblem);
        }

        ISubjectMapper mapper = null;

        try {
            // Creates a new mapper on every call. Instantiation errors and a class that does not
            // implement ISubjectMapper are logged and rethrown as ConfigNotAvailableException.
            mapper = (ISubjectMapper) Class.forName(mapperClass).newInstance();
       } catch (Exception e) {
             String msg = new EventMsg(LogEventCode.SM_IMPL_CLASS_LOAD_FAILED, 
                    new Object[] { mapperClass, e.getMessage() }).getDecodedMsg();
             logger.error(msg);
             throw new ConfigNotAvailableException(msg);
       }
       return mapper;
    }
}
