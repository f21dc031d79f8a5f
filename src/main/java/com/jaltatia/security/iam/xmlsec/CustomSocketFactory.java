package com.jaltatia.security.iam.xmlsec;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.config.ITrustConfiguration;
import com.jaltatia.security.iam.util.LogEventCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*******************************************************************************
 * Class that implements a custom socket factory with custom keystore and trust  
 * stores.
 * If keystore is specified, the KeyAlias that is used for getting the
 * private key should be the same as that used by the export tool to specify
 * the file with public keys.
 * 
 *******************************************************************************/

public class CustomSocketFactory extends SocketFactory {
	private final static String MODULE_NAME = "CustomSocketFactory";
	/* Get logger to initialize default logging set up */
	private static Logger logger = LogEventCode.getLogger();
	/* thread local container to store the
	 * ITrustConfiguration associated with this thread */
	private static ThreadLocal<ITrustConfiguration> tLocalTrustConfig = new ThreadLocal<ITrustConfiguration>();
	
	/** set trust configuration in ThreadLocal
	 * */
	public static void setTMService(ITrustConfiguration trustConfig)
	{
	    // The configuration is held per thread. getDefault reads it on the calling thread, so it
	    // must be set on that same thread before getDefault runs.
	    tLocalTrustConfig.set(trustConfig);
	}
	
	/**
	 * Get tmService configuration from ThreadLocal
	 * */
	public static ITrustConfiguration getTMService()
	{
	    // Returns null when setTMService was never called on this thread.
	    return tLocalTrustConfig.get();
	}

   private SocketFactory socketFactory = null;
	
   /**
    * pFactory may be null. Every createSocket then returns null instead of a socket.
    */
   public CustomSocketFactory(SocketFactory pFactory)
	{
	    this.socketFactory = pFactory;
	}


    public Socket createSocket(String host, int port) throws IOException,UnknownHostException 
    {
        if (socketFactory != null)
            return socketFactory.createSocket(host,port);
        // Returns null rather than throwing when no delegate factory was given.
        return null;
    }

    public Socket createSocket(InetAddress address, int port) throws IOException 
    {
        if (socketFactory != null)
            return socketFactory.createSocket(address,port);
        return null;
    }

    public Socket createSocket(String host, int port, InetAddress clientAddress, int clientPort) throws IOException,UnknownHostException 
    {
        if (socketFactory != null)
            return socketFactory.createSocket(host, port, clientAddress, clientPort);
        return null;
    }

    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
        if (socketFactory != null)
            return socketFactory.createSocket(address, port, clientAddress, clientPort);
        return null;
    }

	/* Standard methods from Socket Factory */
	public static SocketFactory getDefault() 
	{
	    logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { MODULE_NAME,"getDefault"});
	    String trustStorePath = null, trustStorePassword = null;
	    String keyStorePath = null, keyStorePassword = null;
	    String keyAlias = null; 
	    String keyPassword = null;
	    
	    // Without a configuration, every path and password stays null. No key manager is built,
	    // and the trust store is requested with a null path.
	    ITrustConfiguration trustConfig = getTMService();
		if (trustConfig != null)
		{
			trustStorePath = trustConfig.getTrustStorePath();
			logger.finer("CustomSocketFactory: Using TrustStorePath " + trustStorePath
			        + " for service " + tLocalTrustConfig.get().getConfigName());
			
			trustStorePassword = trustConfig.getTrustStorePassword();
			
			keyAlias = trustConfig.getKeyAlias();
			logger.finer("CustomSocketFactory: Using keyAlias " + keyAlias + " for service " 
			        + tLocalTrustConfig.get().getConfigName());
			
			keyPassword = trustConfig.getKeyPassword();
			keyStorePath = trustConfig.getKeyStorePath();
	        logger.finer("CustomSocketFactory: Using KeyStorePath " + keyStorePath
                + " for service " + tLocalTrustConfig.get().getConfigName());
	        
	        keyStorePassword = trustConfig.getKeyStorePassword();
	        logger.logEvent(LogEventCode.SSL_STORE_PATH, new Object[] { trustStorePath });
	        logger.logEvent(LogEventCode.SSL_STORE_PATH, new Object[] { keyStorePath });	         
		 }
	    
	    try 
	    {
			SSLContext sslContext = SSLContext.getInstance("SSL");
			/* Determine whether this implementation requires a key-manager */
			KeyManager[] keyManagers = null;
			// A client key manager is built only for a non-null, non-empty keystore path.
			if (keyStorePath != null && keyStorePath.length() > 0)
			{
			    X509KeyManagerImpl keyManager = null;
			    keyManager = new X509KeyManagerImpl(keyStorePath,keyStorePassword,keyAlias,keyPassword);
			    keyManagers = new KeyManager[1];		 
			    keyManagers[0] = keyManager;
			    logger.logEvent(LogEventCode.SSL_STORE_MGR, new Object[] { "KeyManager", keyManagers});	
			}
			
			X509TrustManager trustStoreImpl = null;
			/* Need to instantiate trust manager always. If the trust manager is not instantiated that means SSL layer will not do any verification
			 * that is a security violation. */
		    trustStoreImpl = (X509TrustManager) TrustStoreFactory.getInstance(TrustStoreFactory.TYPE_X509,trustStorePath,trustStorePassword);
		    // TrustStoreFactory caches by path, so factories built for the same trust store path
		    // share one instance. If that store is not an X509TrustManager, the cast fails and
		    // falls into the catch below.
		    TrustManager[] trustManagers = new TrustManager[1];
		    trustManagers[0] = trustStoreImpl;
		    logger.logEvent(LogEventCode.SSL_STORE_MGR, new Object[] { "TrustManager", trustManagers});	
		    
			/* keyManagers stays null when no keystore is configured */
	        sslContext.init(keyManagers, trustManagers,new SecureRandom());	
	        // The SSL factory is wrapped so callers receive a CustomSocketFactory. Because
	        // getDefault is static, the thread-local configuration is the only way settings reach
	        // it.
	        CustomSocketFactory sslfactory = new CustomSocketFactory(sslContext.getSocketFactory());
	        logger.logEvent(LogEventCode.SSL_SOCK_FTRY, new Object[] { sslfactory });	         	
	        return sslfactory;
	    } 
	    catch (Exception e) 
	    {
	        // Any failure, whether in loading a store, the cast or init, is logged and turns into
	        // a null return instead of an exception.
	        String msg = new EventMsg(LogEventCode.SSL_SOCK_EXCEPTION, new Object[] { e.getLocalizedMessage() }).getDecodedMsg();
	        logger.error(msg);
	        logger.logEvent(LogEventCode.SSL_SOCK_FTRY, new Object[] { "null" });	        	    
	    }
	    return null;
	}
}
