/*
 * Builds an SSL socket factory for database connections from the key store and trust store
 * settings that the calling thread stored with setSSLConfig. DBConnectionPool.createConnection
 * stores that configuration on the thread before it names this class as the Postgres "sslfactory".
 * Each instance builds its delegate once, when the object is constructed, by calling getDefault.
 * Every socket and cipher-suite method passes its call to that delegate. The configuration
 * therefore has to be set on the same thread before the factory is constructed.
 */
package com.jaltatia.security.iam.util;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.xmlsec.TrustStoreFactory;
import com.jaltatia.security.iam.xmlsec.X509KeyManagerImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The class is responsible of providing SSL connection for DB connections
 *
 */
public class CustomSSLSocketFactory extends SSLSocketFactory
{

   private static final String MODULE_NAME = "CustomSSLSocketFactory";
   
   private static Logger logger = LogEventCode.getLogger();

   /**
    * This unqualified call resolves to this class's static getDefault, which hides
    * SSLSocketFactory.getDefault. Configuration set after construction never reaches this
    * instance. The field is null when building the context failed.
    */
   SSLSocketFactory socketFactory = getDefault();

   /**
    * Each thread sees only the value it set itself. A thread that never called setSSLConfig gets
    * null, and getDefault then builds a context with no key store and with null trust store
    * arguments.
    */
   private static ThreadLocal<SSLConfig> tLocalSSLConfig = new ThreadLocal<SSLConfig>();

   /**
    * @param config SSL configuration information
    */
   public static void setSSLConfig(SSLConfig config)
   {
      // This replaces the value for the current thread only, and nothing in this class clears it.
      tLocalSSLConfig.set(config);
   }

   /**
    * @return SSL configuration
    */
   public static SSLConfig getSSLConfig()
   {
      return tLocalSSLConfig.get();
   }

   /**
    * When getDefault failed, this method and every delegating method below return null instead of
    * throwing.
    */
   public Socket createSocket(Socket s, String host, int port,
         boolean autoClose) throws IOException
   {
      if (socketFactory != null)
         return socketFactory.createSocket(s, host, port, autoClose);
      else
         return null;
   }

   public String[] getDefaultCipherSuites()
   {
      if (socketFactory != null)
         return socketFactory.getDefaultCipherSuites();
      else
         return null;
   }

   public String[] getSupportedCipherSuites()
   {
      if (socketFactory != null)
         return socketFactory.getSupportedCipherSuites();
      else
         return null;
   }

   public Socket createSocket(String host, int port) throws IOException,
         UnknownHostException
   {
      if (socketFactory != null)
         return socketFactory.createSocket(host, port);
      else
         return null;
   }

   public Socket createSocket(InetAddress host, int port) throws IOException
   {
      if (socketFactory != null)
         return socketFactory.createSocket(host, port);
      else
         return null;
   }

   public Socket createSocket(String host, int port, InetAddress localHost,
         int localPort) throws IOException, UnknownHostException
   {
      if (socketFactory != null)
         return socketFactory.createSocket(host, port, localHost, localPort);
      else
         return null;
   }

   public Socket createSocket(InetAddress address, int port,
         InetAddress localAddress, int localPort) throws IOException
   {
      if (socketFactory != null)
         return socketFactory.createSocket(address, port, localAddress,
               localPort);
      else
         return null;
   }

   /**
    * Returns SSLSocketFactory object for the trust store and key store
    * configured for the current thread.
    * 
    * @return SSLSocketFactory object for database connections
    */
   public static SSLSocketFactory getDefault()
   {
      logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[]{MODULE_NAME, "getDefault"});
      String trustStorePath     = null;
      String trustStorePassword = null;

      String keyStorePath       = null;
      String keyStorePassword   = null;
      String keyAlias           = null;
      String keyPassword        = null;

      // With no configuration on this thread, all six values stay null.
      SSLConfig sslConfig = getSSLConfig();
      if (sslConfig != null)
      {
         trustStorePath = sslConfig.getTrustStorePath();
         logger.finer("CustomSSLSocketFactory: Using TrustStorePath "+trustStorePath);
         trustStorePassword = sslConfig.getTrustStorePassword();

         keyAlias = sslConfig.getKeyAlias();
         logger.finer("CustomSSLSocketFactory: Using keyAlias "+keyAlias);
         keyPassword = sslConfig.getKeyPassword();

         keyStorePath = sslConfig.getKeyStorePath();
         logger.finer("CustomSSLSocketFactory: Using KeyStorePath "+keyStorePath);
         keyStorePassword = sslConfig.getKeyStorePassword();
         
         // Both paths are logged as separate SSL_STORE_PATH events.
         logger.logEvent(LogEventCode.SSL_STORE_PATH, new Object[]{trustStorePath});
         logger.logEvent(LogEventCode.SSL_STORE_PATH, new Object[]{keyStorePath});
      }

      try
      {
         // A new context is created on every call, so each factory instance gets its own key and
         // trust managers.
         SSLContext sslContext = SSLContext.getInstance("SSL");
         KeyManager[] keyManagers = null;
         
         // Key managers are built only for a non-empty key store path. Otherwise init receives
         // null, and JSSE looks up the default key manager implementation from the installed
         // providers.
         if (keyStorePath != null && keyStorePath.length()>0)
         {
            X509KeyManagerImpl keyManager = null;

            keyManager = new X509KeyManagerImpl(keyStorePath, keyStorePassword,
                     keyAlias, keyPassword);
            keyManagers = new KeyManager[] { keyManager };
            
            logger.logEvent(LogEventCode.SSL_STORE_MGR, new Object[]{"KeyManager", keyManagers});
         }

         X509TrustManager trustStoreImpl = null;         
         // A trust manager is requested even when the path and password are null. If the result is
         // not an X509TrustManager, the cast throws ClassCastException, which the catch below
         // handles.
         trustStoreImpl = (X509TrustManager) TrustStoreFactory.getInstance(
                  TrustStoreFactory.TYPE_X509, trustStorePath,
                  trustStorePassword);
                 
         TrustManager[] trustManagers = new TrustManager[1];
         trustManagers[0] = trustStoreImpl;
         
         logger.logEvent(LogEventCode.SSL_STORE_MGR, new Object[]{"TrustManager", trustManagers});

         sslContext.init(keyManagers, trustManagers, new SecureRandom());
         SSLSocketFactory sslfactory = sslContext
                  .getSocketFactory();
         
         logger.logEvent(LogEventCode.SSL_SOCK_FTRY, new Object[]{sslfactory});

         return sslfactory;
      }
      catch (Exception ex)
      {
         // Any failure here falls through to the null return: an unknown protocol, key store
         // loading or the cast. The failure is logged only by its localized message.
         logger.error(new EventMsg(LogEventCode.SSL_SOCK_EXCEPTION, new Object[]{ex.getLocalizedMessage()}).getDecodedMsg());
      }
      // This line is reached only after an exception. The instance's socketFactory field then
      // stays null.
      logger.logEvent(LogEventCode.SSL_SOCK_FTRY, new Object[]{"null"});
      return null;

   }

}
