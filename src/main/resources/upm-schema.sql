-- UPM store of jaas.UPMLoginModule and upm.UPMSubjectMapper. Run it in the schema that
-- DB_SCHEMA_NAME names, e.g. PGOPTIONS=--search_path=jaltatia_system_data psql -f upm-schema.sql

-- The local users. Password holds the HA1 that util.DigestPassword prints for the user, the
-- REALM_NAME and the password: the MD5 of LoginName:REALM_NAME:password in lower-case hex.
CREATE TABLE CSUser (
    CSUserID  SERIAL PRIMARY KEY,
    LoginName VARCHAR(255) NOT NULL UNIQUE,
    Password  VARCHAR(32)
);

-- Identity mapping: the name a login module authenticated (UPM, LDAP, RADIUS, SAML, web service
-- or RMI caller) and the UPM user it maps to.
CREATE TABLE CSSecurityIdentity (
    IdentityName VARCHAR(255) PRIMARY KEY,
    CSUserID     INTEGER NOT NULL REFERENCES CSUser (CSUserID)
);
