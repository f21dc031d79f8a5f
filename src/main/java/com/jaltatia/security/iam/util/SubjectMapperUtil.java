package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.ISubjectMapper;
import com.jaltatia.security.iam.SubjectMapperFactory;
import com.jaltatia.security.iam.config.ConfigNotAvailableException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Utility class used commonly across to get the mapped username and set it
 * for authorization in IAM.
 *
 */
public class SubjectMapperUtil {

    // Logger instance of the class
    private static Logger logger = LogEventCode.getLogger();

    /**
     * The name for the module used for localized messages.
     */
    private static final String MODULE_NAME = "SubjectMapperUtil";

    /**
     * Get the internal user id.
     *
     * @param mUsername the user name to be mapped.
     * @param authMech the authentication mechanism.
     * @param authServerInfo the information about the authentication server.
     * @return internal ID string corresponding to the mUsername.
     * @throws LoginSystemException if login system fails
     */
    public static String mapIdentityToInternalId(final String mUsername, final String authMech, final String authServerInfo)
            throws LoginSystemException {
        String mappedUsername = null;

        // Lookup user id from DB
        final Connection dbConnection = DBConnectionUtil.getDBConnection();
        if (dbConnection == null) { // If we couldn't get DB connection
            String msg = new EventMsg(LogEventCode.DB_CONNECTION_NULL, new Object[]{MODULE_NAME}).getDecodedMsg();
            logger.error(msg);
            throw new LoginSystemException(msg);
        }
        try {
            ISubjectMapper subjMapper = null;
            try {
                subjMapper = SubjectMapperFactory.getInstance();
            } catch (ConfigNotAvailableException e) {
                String msg = new EventMsg(LogEventCode.CFG_FAILED_TO_GET, new Object[]{MODULE_NAME, e.getLocalizedMessage()}).getDecodedMsg();
                logger.error(msg);
                throw new LoginSystemException(msg);
            }

            subjMapper.setSchemaName(DBConnectionUtil.getSchemaName());

            mappedUsername = subjMapper.map(mUsername, dbConnection);

            logger.logEvent(LogEventCode.MAPPED_UPM_USER, new Object[]{MODULE_NAME, mappedUsername});
            if (mappedUsername == null) {
                String msg = new EventMsg(LogEventCode.NO_CSSECURITYIDENTITY_ENTRY,
                        new Object[]
                            {
                                MODULE_NAME, mUsername, authMech, authServerInfo, mUsername
                            }).getDecodedMsg();
                logger.error(msg);
                // Message shown to the user
                throw new LoginSystemException("Subject Mapping failed. No corresponding record exists for user: " + mUsername);
            }
        } finally {
            try {
                if (dbConnection != null) {
                    dbConnection.close();
                }
            } catch (SQLException e) {
                logger.logEvent(LogEventCode.DB_CONNECTION_CLOSING_PROBLEM, new Object[]{MODULE_NAME, e.getMessage()});
            }
        }
        return mappedUsername;
    }
}
