package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Stack;

/**
 * Maintains pool of connections to a database.
 * 
 */
public class DBConnectionPool
{

   /**
    * Stays false until set() completes, and until then getConnection returns null. Pool state is
    * read and changed under lockObject in set, getConnection and releaseConnection.
    */
   private static boolean           paramsSet              = false;

   private static Stack<ConnectionWrapper> connectionStack        = null;

   /**
    * Start-up values only; set() replaces them.
    */
   private static String            connURL                = System
         .getProperty("JALTATIA.IAM.DB.CONNECTION_URL");

   private static String            username               = System
         .getProperty("JALTATIA.IAM.DB.USERNAME");

   private static String            password               = System
         .getProperty("JALTATIA.IAM.DB.PASSWORD");

   private static String            driverClass            = System
         .getProperty("JALTATIA.IAM.DB.DRIVER.CLASSNAME");
   
   private static Logger logger = LogEventCode.getLogger();
   
   /**
    * Counts leased connections only. Idle ones sit in connectionStack and are not counted, so the
    * cap applies to connections handed out.
    */
   private static int               numConnections         = 0;

   private static int               DEFAULT_MAX_CONNECTIONS= 10;

   /**
    * Field initializers and the static block run in textual order. This field therefore takes the
    * literal 10 before the block reads JALTATIA.IAM.DB.CONNECTION.POOL.ENTRIES, and the property
    * reaches maxConnections only through set().
    */
   private static int               maxConnections         = DEFAULT_MAX_CONNECTIONS;

   private static int               MIN_MAX_CONNECTIONS    = 1;

   /**
    * A new String rather than the interned literal, so no other code can synchronize or wait on
    * the same object by using the same text.
    */
   private static String            lockObject             = new String(
         "DBConnectionPool-LOCK-OBJECT");

   private static String            trustStorePath         = null;

   private static String            trustStorePassword     = null;

   private static String            trustStoreType         = "JKS";

   private static String            keyStorePath           = null;

   private static String            keyStorePassword       = null;

   private static String            keyStoreType           = "JKS";

   private static String            keyAlias               = null;

   private static String            keyPassword            = null;

   private static boolean           sslRequired            = false;

   private static Properties        connProps              = new Properties();

   /**
    * Starts true so the first getConnection raises the version to 1; every setter that changes a
    * value sets it again.
    */
   private static boolean           configChanged          = true;

   /**
    * Pooled connections carry the version they were created under. Example: a connection made at
    * version 1 is returned, setKeyAlias changes the alias, and the next getConnection raises the
    * version to 2. That connection is then closed when popped instead of being leased.
    */
   private static long              m_ConfigurationVersion = 0;

   static
   {
      // A non-numeric value or one below MIN_MAX_CONNECTIONS is ignored, and the default of 10 is
      // kept.
      if (System.getProperty("JALTATIA.IAM.DB.CONNECTION.POOL.ENTRIES") != null)
         try
         {
            int entries = Integer.parseInt(System
                  .getProperty("JALTATIA.IAM.DB.CONNECTION.POOL.ENTRIES"));
            if (entries >= MIN_MAX_CONNECTIONS)
               DEFAULT_MAX_CONNECTIONS = entries;
         }
         catch (NumberFormatException e)
         {
         }
      setTrustStoreType(trustStoreType);
      setKeyStoreType(keyStoreType);
   }

   /**
    * Loads driver for this Connection pool.
    ** 
    * @param pDriverClass
    * @throws DBInitializeFailedException
    *            - if load of the driver failed.
    */
   static void loadDriver(String pDriverClass)
         throws DBInitializeFailedException
   {
      Driver driver;
      try
      {
         // Any instantiation failure, including a missing class, is rethrown as
         // DBInitializeFailedException carrying only the message.
         driver = (Driver) Class.forName(pDriverClass).newInstance();
         logger.logEvent(LogEventCode.DB_DB_CONN_SUCCESSFUL, new Object[]{pDriverClass});
      }
      catch (Exception e)
      {
         throw new DBInitializeFailedException(e.getMessage());
      }
      try
      {
         DriverManager.registerDriver(driver);
      }
      catch (SQLException e)
      {
         throw new DBInitializeFailedException(e.getMessage());
      }

   }

   /**
    * Sets parameters of this connection Pool. 
    * @param pConnURL
    * @param pDriverClass
    * @param pUsername
    * @param pPassword
    * @throws DBInitializeFailedException
    */
   static void set(String pConnURL, String pDriverClass, String pUsername,
         String pPassword) throws DBInitializeFailedException
   {
      set(pConnURL, pDriverClass, pUsername, pPassword, DEFAULT_MAX_CONNECTIONS);
   }

   /**
    * Sets parameters of this connection Pool. 
    * @param pConnURL
    * @param pDriverClass
    * @param pUsername
    * @param pPassword
    * @param pMaxConnections
    * @throws DBInitializeFailedException
    */
   static void set(String pConnURL, String pDriverClass, String pUsername,
         String pPassword, int pMaxConnections) throws DBInitializeFailedException
   {
      // Nulls are rejected before the lock. The error message includes the URL, driver and user,
      // but not the password.
      if (pConnURL == null || pDriverClass == null || pUsername == null
            || pPassword == null)
      {
         throw new DBInitializeFailedException(new EventMsg(LogEventCode.DB_INVALID_PARAMS, new Object[]{pConnURL, pDriverClass, pUsername}).getDecodedMsg());
      }
      synchronized (lockObject)
      {
         // The driver is loaded only when the class name changes. driverClass is assigned after a
         // successful load, so if loading throws, the next call with that name loads it again and
         // paramsSet keeps its previous value.
         if (pDriverClass != null && !pDriverClass.equals(driverClass))
         {
            configChanged = true;
            loadDriver(pDriverClass);
            driverClass = pDriverClass;
         }
         else if (pDriverClass == null && driverClass != null)
         {
            configChanged = true;
            driverClass = pDriverClass;
         }

         if ((pConnURL != null && !pConnURL.equals(connURL))
               || (pConnURL == null && connURL != null))
         {
            configChanged = true;
            connURL = pConnURL;
         }
         if ((pUsername != null && !pUsername.equals(username))
               || (pUsername == null && username != null))
         {
            configChanged = true;
            username = pUsername;
         }
         if ((pPassword != null && !pPassword.equals(password))
               || (pPassword == null && password != null))
         {
            configChanged = true;
            password = pPassword;
         }
         if (pMaxConnections < MIN_MAX_CONNECTIONS)
         {
            logger.logEvent(LogEventCode.DB_INVALID_MAX_CONNECTIONS, new Object[]{MIN_MAX_CONNECTIONS, pMaxConnections, DEFAULT_MAX_CONNECTIONS});
            pMaxConnections = DEFAULT_MAX_CONNECTIONS;
         }
         if (pMaxConnections != maxConnections)
         {
            configChanged = true;
            maxConnections = pMaxConnections;
         }
         // Set only after every field above is assigned.
         paramsSet = true;
      }
   }

   /**
    * Gets DB connection from Connection pool.
    * @return db connection
    */
   static Connection getConnection()
   {
      logger.fine("DBConnectionPool - new getConnection() - called");
      synchronized (lockObject)
      {
         if (connectionStack == null)
            connectionStack = new Stack<ConnectionWrapper>();
         if (!paramsSet)
         {
            logger.logEvent(LogEventCode.DB_PARAMS_NOT_SET, new Object[]{});
            return null;
         }
         ConnectionWrapper connWrapper = null;
         
         while (connWrapper == null)
         {

            logger.fine("DBConnectionPool num:" + numConnections + " Max:"
               + maxConnections);
            // However many setters ran since the last call, the change is folded into a single
            // version bump.
            if (configChanged)
            {
               logger.fine("DBConnectionPool - getConnection(): config changed");
               logger
                     .fine("DBConnectionPool - getConnection() - detected a configuration change");
               m_ConfigurationVersion++;
               configChanged = false;
            }
            // Pops the newest first. Stale connections are closed and dropped until a current one
            // is found or the stack is empty.
            while (!connectionStack.empty())
            {
               logger.fine("DBConnectionPool - getConnection(): connection stack not empty");
               connWrapper = connectionStack.pop();
               long version = connWrapper.getConfigurationVersion();
               if (version >= m_ConfigurationVersion)
               {
                  logger.fine("DBConnectionPool - getConnection(): leasing connection");
                  connWrapper.lease();
                  // This break leaves only the inner loop. The non-null wrapper then skips
                  // creation and waiting, which ends the outer loop.
                  numConnections++;
                  break;
               }
               logger.fine("DBConnectionPool - getConnection(): stale connection");
               try
               {
                  connWrapper.close();
               }
               catch (SQLException e)
               {
                  logger.fine("Exception while closing DB connection", e);
               }
               connWrapper = null;
            }
            // Below the cap, a new connection is opened while lockObject is held, so other callers
            // wait for the connect to finish.
            if (connWrapper == null && numConnections < maxConnections)
            {
               logger.fine("DBConnectionPool - getConnection(): create new connection");
               connWrapper = createConnection();
               // A failed connect returns null at once; it does not wait or retry.
               if (connWrapper == null)
                  return null;
               connWrapper.setConfigurationVersion(m_ConfigurationVersion);
               connWrapper.lease();
               numConnections++;
            }
            else if (connWrapper == null)
            {
               try
               {
                  logger.fine("DBConnectionPool - getConnection(): Wait for free connection");
                  // wait releases lockObject until releaseConnection notifies. An interrupt ends the
                  // wait with no connection and keeps the thread's interrupt status.
                  lockObject.wait();
               }
               catch (InterruptedException ex)
               {
                  Thread.currentThread().interrupt();
                  return null;
               }
            }
         } 
         return connWrapper;
      }
   }

   /**
    * Creates a new raw connection to DB.
    * @return connection wrapper object
    */
   private static ConnectionWrapper createConnection()
   {
      Connection conn = null;
      // connProps is one shared Properties object reused for every connection. It is only changed
      // here, under the lock held by getConnection, and emptied first so that SSL entries of an
      // earlier setting do not stay.
      connProps.clear();
      connProps.setProperty("user", username);
      connProps.setProperty("password", password);

      if (sslRequired)
      {
         String dbname = null;
         String tokens[] = connURL.split(":"); // Get the db name to determine which SSL mechanism
         if (tokens.length > 2)                // to use.
         {
            dbname = tokens[1];
            dbname = dbname.toLowerCase();
         }

         if (dbname.startsWith("oracle"))
         {
            connProps
                  .setProperty("javax.net.ssl.trustStore", trustStorePath);
            connProps.setProperty("javax.net.ssl.trustStorePassword",
                  trustStorePassword);
            connProps.setProperty("javax.net.ssl.trustStoreType", trustStoreType);
            // Client key store settings are passed only when both the path and the password are
            // set.
            if (keyStorePath != null && keyStorePassword != null)
            {
               connProps.setProperty("javax.net.ssl.keyStore", keyStorePath);
               connProps.setProperty("javax.net.ssl.keyStorePassword",
                     keyStorePassword);
               connProps.setProperty("javax.net.ssl.keyStoreType", keyStoreType);
            }
         }
         else if (dbname.startsWith("postgres")) // Postgres SSL setup
         {
           SSLConfig sslConfig = SSLConfig.getInstance();
           sslConfig.setTrustStorePath(trustStorePath);
           sslConfig.setTrustStorePassword(trustStorePassword);
           sslConfig.setKeyStorePath(keyStorePath);
           sslConfig.setKeyStorePassword(keyStorePassword);
           sslConfig.setKeyAlias(keyAlias);
           sslConfig.setKeyPassword(keyPassword);

           // Must come before DriverManager.getConnection. The driver builds
           // CustomSSLSocketFactory by class name during the connect on this thread, and its
           // getDefault reads this thread's SSLConfig.
           CustomSSLSocketFactory.setSSLConfig(sslConfig);

           connProps.setProperty("ssl", "true");
           connProps.setProperty("sslfactory", "com.jaltatia.security.iam.util.CustomSSLSocketFactory");
         }
      }
      try
      {
         logger.fine("DBConnectionPool: creating connection " + connURL);
         conn = DriverManager.getConnection(connURL, connProps);
        
      }
      catch (SQLException e)
      {
         logger.fine("DBConnectionPool: " + e);
         // dumpProps masks password values before the properties go to the log.
         logger.logEvent(LogEventCode.DB_CONN_CREATE_EXCP, new Object[]{connURL, e.getMessage(), dumpProps(connProps)});
         return null;
      }
      // getConnection sets this wrapper's version and leases it.
      return new ConnectionWrapper(conn);
   }

   /**
    * Puts connection back to connection pool.
    * @param conn
    */
   static void releaseConnection(ConnectionWrapper conn)
   {
      if (conn != null)
      {
         synchronized (lockObject)
         {
            // Wrappers that are not in use are ignored. notify wakes one waiter, matching the one
            // connection pushed.
            if (conn.inUse())
            {
               conn.expireLease();
               connectionStack.push(conn);
               numConnections--;
               lockObject.notify();
            }
         }
      }

   }

   /**
    * Checks if SSL Connection is used.
    * @return boolean value
    */
   public static boolean isSslRequired()
   {
      return sslRequired;
   }

   /**
    * Sets property if to use SSL Connection to DB.
    * @param pSslRequired
    */
   public static void setSslRequired(boolean pSslRequired)
   {
      if (sslRequired != pSslRequired)
      {
         configChanged = true;
         sslRequired = pSslRequired;
      }
   }

   /**
    * Gets path to trust store.
    * @return path
    */
   public static String getTrustStorePath()
   {
      return trustStorePath;
   }

   /**
    * Sets path to trust store.
    * @param pTrustStorePath
    */
   public static void setTrustStorePath(String pTrustStorePath)
   {
      if ((pTrustStorePath != null && !pTrustStorePath.equals(trustStorePath))
            || (pTrustStorePath == null && trustStorePath != null))
      {
         configChanged = true;
         trustStorePath = pTrustStorePath;
      }
   }

   /**
    * Gets password to trust store.
    * @return trust store password
    */
   public static String getTrustStorePassword()
   {
      return trustStorePassword;
   }

   /**
    * Sets password to trust store.
    * @param pTrustStorePassword
    */
   public static void setTrustStorePassword(String pTrustStorePassword)
   {
      if ((pTrustStorePassword != null && !pTrustStorePassword
            .equals(trustStorePassword))
            || (pTrustStorePassword == null && trustStorePassword != null))
      {
         configChanged = true;
         trustStorePassword = pTrustStorePassword;
      }
   }

   /**
    * Gets type of trust store.
    * @return type of trust store
    */
   public static String getTrustStoreType()
   {
      return trustStoreType;
   }

   /**
    * Sets type of trust store.
    * @param pTrustStoreType
    */
   public static void setTrustStoreType(String pTrustStoreType)
   {
      if ((pTrustStoreType != null && !pTrustStoreType.equals(trustStoreType))
            || (pTrustStoreType == null && trustStoreType != null))
      {
         configChanged = true;
         trustStoreType = pTrustStoreType;
      }
   }

   /**
    * Gets path to key store.
    * @return path
    */
   public static String getKeyStorePath()
   {
      return keyStorePath;
   }

   /**
    * Sets path to key store.
    * @param pKeyStorePath
    */
   public static void setKeyStorePath(String pKeyStorePath)
   {
      if ((pKeyStorePath != null && !pKeyStorePath.equals(keyStorePath))
            || (pKeyStorePath == null && keyStorePath != null))
      {
         configChanged = true;
         keyStorePath = pKeyStorePath;
      }
   }

   /**
    * Gets password to key store.
    * @return key store password
    */
   public static String getKeyStorePassword()
   {
      return keyStorePassword;
   }

   /**
    * Sets password to key store.
    * @param pKeyStorePassword
    */
   public static void setKeyStorePassword(String pKeyStorePassword)
   {
      if ((pKeyStorePassword != null && !pKeyStorePassword
            .equals(keyStorePassword))
            || (pKeyStorePassword == null && keyStorePassword != null))
      {
         configChanged = true;
         keyStorePassword = pKeyStorePassword;
      }

      // While no key password is set, it follows the key store password. This default does not
      // mark the config changed, and once a key password exists, later key store password changes
      // leave it alone.
      if (keyPassword == null)
         keyPassword = keyStorePassword;
   }

   /**
    * Gets key alias.
    * @return key alias.
    */
   public static String getKeyAlias()
   {
      return keyAlias;
   }

   /**
    * Sets key alias.
    * @param pKeyAlias
    */
   public static void setKeyAlias(String pKeyAlias)
   {
      if ((pKeyAlias != null && !pKeyAlias.equals(keyAlias))
            || (pKeyAlias == null && keyAlias != null))
      {
         configChanged = true;
         keyAlias = pKeyAlias;
      }
   }

   /**
    * Gets password to a key.
    * @return key password.
    */
   public static String getKeyPassword()
   {
      return keyPassword;
   }

   /**
    * Sets password to key.
    * @param pKeyPassword
    */
   public static void setKeyPassword(String pKeyPassword)
   {
      if ((pKeyPassword != null && !pKeyPassword.equals(keyPassword))
            || (pKeyPassword == null && keyPassword != null))
      {
         configChanged = true;
         keyPassword = pKeyPassword;
      }
   }

   /**
    * Gets the type of key store.
    * @return key store type.
    */
   public static String getKeyStoreType()
   {
      return keyStoreType;
   }

   /**
    * Sets the type of key store.
    * @param pKeyStoreType
    */
   public static void setKeyStoreType(String pKeyStoreType)
   {
      if ((pKeyStoreType != null && !pKeyStoreType.equals(keyStoreType))
            || (pKeyStoreType == null && keyStoreType != null))
      {
         configChanged = true;
         keyStoreType = pKeyStoreType;
      }
   }

   /**
    * Dumps properties represented by props in a text form.
    * The values of password parameters are shown as <<masked>>.
    * @param props
    * @return text representation of props
    */
   private static String dumpProps(Properties props)
   {
      StringBuffer buff = new StringBuffer();
      Enumeration<Object> keys = props.keys();
      String key;
      
      if (keys != null)
      {
         while (keys.hasMoreElements())
         {
            key = (String)keys.nextElement();
            // Keys equal to or ending in "password", in any case, are masked, for example
            // javax.net.ssl.trustStorePassword. Every other value is written out in full.
            if ("password".equalsIgnoreCase(key))
            {
               buff.append("; password: <<masked>>");
            }
            else if (key.toLowerCase().endsWith("password"))
            {
               buff.append("; " + key + ": <<masked>>");
            }
            else
               buff.append("; "+key + ": " + props.getProperty(key));
         }        
      }
      return buff.toString();
   }
   
   public static int getCurrentConnectionsNumber()
   {
      // Counts leased connections only, and is read without the lock.
      return numConnections;
   }

   public static String getDbConnURL()
   {
      return connURL;
   }
   
   public static String getDbDriverClass()
   {
      return driverClass;
   }

   
}
