package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.Logger;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The class allows to initialize and get connection to the DB.
 *
 */
public class DBConnectionUtil
{

   private static Logger  logger         = LogEventCode.getLogger();

   /**
    * Start-up values from system properties; setProperties replaces all three.
    */
   private static String  dataSourceName = System
         .getProperty("JALTATIA.IAM.DB.JNDI.NAME");

   private static String  dbUsername     = System
         .getProperty("JALTATIA.IAM.DB.USERNAME");

   private static String  dbPassword     = System
         .getProperty("JALTATIA.IAM.DB.PASSWORD");

   private static String  schemaName     = null;

   private static DataSource dSource = null;

   /**
    * Sets configuration parameters DB data source. If data source is configured, then these data are not used.
    * @param pDsName
    * @param pUsername
    * @param pPassword
    * @param pConnURL
    * @param pDriverClass
    */
   public static void setProperties(String pDsName, String pUsername,
         String pPassword, String pConnURL, String pDriverClass)
   {
      // Name, user and password are stored even when a DataSource is used. The pool is configured
      // only for a null or blank name, and a pool failure is logged, not thrown. Another name
      // drops the cached DataSource, so the new name is looked up.
      if (pDsName == null || !pDsName.equals(dataSourceName))
         dSource = null;
      dataSourceName = pDsName;
      dbUsername = pUsername;
      dbPassword = pPassword;
      if (dataSourceName == null || dataSourceName.trim().length() == 0)
      {
         try
         {
            DBConnectionPool.set(pConnURL, pDriverClass, pUsername, pPassword);
         }
         catch (DBInitializeFailedException e)
         {
            logger.logEvent(LogEventCode.DB_DRIVER_LOAD_FAILED, new Object[]{pDriverClass, e.getMessage()});
         }
      }
   }

   /**
    * Gets DB connection.
    * If data source is configured, then it is used.
    * @return DB connection
    */
   public synchronized static Connection getDBConnection()
   {
      Connection con = null;
      // Any failure on the DataSource path falls back to the pool. The pool may still return null
      // when its parameters are unset or a connect fails.
      if (dataSourceName != null && dataSourceName.length() > 0)
      {
         logger.logEvent(LogEventCode.DB_TRYING_DS_CONN, new Object[]{dataSourceName});
         // The DataSource is looked up once per name and cached. A failed lookup leaves it null
         // and is retried on the next call.
         if (dSource == null)
            try
            {
               dSource = (DataSource) new InitialContext().lookup(dataSourceName);
               logger.logEvent(LogEventCode.DB_DS_OBTAINED, new Object[]{dataSourceName});
            }
            catch (NamingException e)
            {
               logger.logEvent(LogEventCode.DB_DS_LOOKUP_FAILED, new Object[]{dataSourceName, e.getMessage()});
            }
         if (dSource != null)
         {
            try
            {
               // Explicit credentials are used only when both are set; otherwise the DataSource's
               // own settings apply.
               if (dbUsername != null && dbPassword != null)
                  con = dSource.getConnection(dbUsername, dbPassword);
               else
                  con = dSource.getConnection();
               logger.logEvent(LogEventCode.DB_DB_CONN_OBTAINED, new Object[]{dataSourceName});
            }
            catch (SQLException e)
            {
               logger.logEvent(LogEventCode.DB_DS_PROBLEM, new Object[]{dataSourceName, e.getMessage()});
            }
         }
         else
         {
            logger.logEvent(LogEventCode.DB_DS_NOT_FOUND, new Object[]{dataSourceName});
         }
      }
      if (con == null)
      {
         // This method holds the class lock while the pool waits for a free connection, so other
         // getDBConnection callers block until one is released.
         con = DBConnectionPool.getConnection();
      }
      return con;
   }

   /**
    * Sets name of iam schema in the DB.
    * @param name
    */
   public static void setSchemaName(String name)
   {
      // Only stored here; nothing in this class applies it to connections.
      schemaName = name;
   }

   /**
    * Gets name of iam schema in the DB.
    */
   public static String getSchemaName()
   {
      return schemaName;
   }

   /**
    * @return if sslRequired attribute is enabled.
    */
   public static boolean isSslRequired()
   {
      return DBConnectionPool.isSslRequired();
   }

   /**
    * Sets ssl connection required flag. If SSL connection is
    * enabled,
    * then all connections to DB are using SSL.
    *
    * @param sslRequired
    */
   public static void setSslRequired(boolean sslRequired)
   {
      // The pool setters mark its configuration changed, so pooled connections are replaced on the
      // next pool request. DataSource connections are unaffected.
      DBConnectionPool.setSslRequired(sslRequired);
   }

   /**
    * Gets path to trust store.
    * @return trust store path
    */
   public static String getTrustStorePath()
   {
      return DBConnectionPool.getTrustStorePath();
   }

   /**
    * Sets path to trust store.
    * @param trustStorePath
    */
   public static void setTrustStorePath(String trustStorePath)
   {
      DBConnectionPool.setTrustStorePath(trustStorePath);
   }

   /**
    * Gets password to trust store.
    * @return trust store password
    */
   public static String getTrustStorePassword()
   {
      return DBConnectionPool.getTrustStorePassword();
   }

   /**
    * Sets password to trust store.
    * @param trustStorePassword
    */
   public static void setTrustStorePassword(String trustStorePassword)
   {
      DBConnectionPool.setTrustStorePassword(trustStorePassword);
   }

   /**
    * Gets type of trust store.
    * @return type of trust store
    */
   public static String getTrustStoreType()
   {
      return DBConnectionPool.getTrustStoreType();
   }

   /**
    * Sets type of trust store.
    * @param trustStoreType
    */
   public static void setTrustStoreType(String trustStoreType)
   {
      DBConnectionPool.setTrustStoreType(trustStoreType);
   }

   /**
    * Gets key store path.
    * @return key store path
    */
   public static String getKeyStorePath()
   {
      return DBConnectionPool.getKeyStorePath();
   }

   /**
    * Sets key store path.
    * @param keyStorePath
    */
   public static void setKeyStorePath(String keyStorePath)
   {
      DBConnectionPool.setKeyStorePath(keyStorePath);
   }

   /** 
    * Gets key store password.
    * @return password
    */
   public static String getKeyStorePassword()
   {
      return DBConnectionPool.getKeyStorePassword();
   }

   /**Sets key store password.
    * @param keyStorePassword
    */
   public static void setKeyStorePassword(String keyStorePassword)
   {
      // While no key password is set, this also gives the key password its default.
      DBConnectionPool.setKeyStorePassword(keyStorePassword);
   }

   /**
    * @return key store type
    */
   public static String getKeyStoreType()
   {
      return DBConnectionPool.getKeyStoreType();
   }

   /**
    * Set the type of key store.
    * @param keyStoreType
    */
   public static void setKeyStoreType(String keyStoreType)
   {
      DBConnectionPool.setKeyStoreType(keyStoreType);
   }

   /**
    * @return key alias.
    */
   public static String getKeyAlias()
   {
      return DBConnectionPool.getKeyAlias();
   }

   /** Sets key alias.
    * @param keyAlias
    */
   public static void setKeyAlias(String keyAlias)
   {
      DBConnectionPool.setKeyAlias(keyAlias);
   }

   /**
    * Gets key password.
    * @return key password
    */
   public static String getKeyPassword()
   {
      return DBConnectionPool.getKeyPassword();
   }

   /** Sets key password.
    * @param keyPassword
    */
   public static void setKeyPassword(String keyPassword)
   {
      DBConnectionPool.setKeyPassword(keyPassword);
   }

   /**
    * @return data source name
    */
   public static String getDataSourceName()
   {
      return dataSourceName;
   }

   /**
    * @return db username
    */
   public static String getDbUsername()
   {
      return dbUsername;
   }

   /**
    * @return db password.
    */
   public static String getDbPassword()
   {
      return dbPassword;
   }

   /** 
    * Gets datasource.
    * @return datasource.
    */
   public static DataSource getDSource()
   {
      return dSource;
   }

   public static String getDbConnURL()
   {
      return DBConnectionPool.getDbConnURL();
   }
   
   public static String getDbDriverClass()
   {
      return DBConnectionPool.getDbDriverClass();
   }
   
   
}
