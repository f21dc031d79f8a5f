package com.jaltatia.security.iam.upm;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.security.iam.ISubjectMapper;
import com.jaltatia.security.iam.util.LogEventCode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The default ISubjectMapper: maps an authenticated name to the login name of its UPM user
 * through the CSSecurityIdentity and CSUser tables of the UPM store (upm-schema.sql).
 */
public class UPMSubjectMapper implements ISubjectMapper {

    private static Logger logger = LogEventCode.getLogger();

    private static final String MODULE_NAME = "UPMSubjectMapper";

    private String schemaName = null;

    private String mappedUsername = null;

    /**
     * @return the UPM user's login name, or null when the name has no CSSecurityIdentity entry or
     *         the store cannot be read.
     */
    @Override
    public String map(String userName, Connection conn) {
        mappedUsername = null;
        String prefix = (schemaName == null) ? "" : schemaName + ".";
        String sql = "SELECT u.LoginName FROM " + prefix + "CSSecurityIdentity i JOIN " + prefix
                + "CSUser u ON u.CSUserID = i.CSUserID WHERE i.IdentityName = ?";
        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                stmt.setString(1, userName);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    mappedUsername = rs.getString(1);
                }
                rs.close();
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            logger.logEvent(LogEventCode.DB_CONNECTION_PROBLEM, new Object[] { MODULE_NAME, e.getMessage() });
        }
        return mappedUsername;
    }

    @Override
    public String getMappedUsername() {
        return mappedUsername;
    }

    @Override
    public void setSchemaName(String schema_name) {
        schemaName = schema_name;
    }
}
