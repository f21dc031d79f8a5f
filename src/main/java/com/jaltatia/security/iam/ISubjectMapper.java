package com.jaltatia.security.iam;

import java.sql.Connection;

/**
 * Built by SubjectMapperFactory through reflection, so implementations need a public no-argument
 * constructor. Each getInstance call yields a separate mapper.
 */
public interface ISubjectMapper {
    /**
     * Map the user's name into a string repesenting their role in the 
     * system. The role is used to generate an application security Subject.
     * 
     * @param userName 
     *                      the user's name
     * @param conn
     *                      the database connection
     *                      
     * @return 
     *                      the mapped name
     */
    public String map(String userName, Connection conn);
    
    /** @return Returns the mappedUserName. */
    public String getMappedUsername();
    
    public void setSchemaName(String schema_name);
}
