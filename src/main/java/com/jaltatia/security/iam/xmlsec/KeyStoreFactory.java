package com.jaltatia.security.iam.xmlsec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Hashtable;

/**
 * Loads a keystore and then returns an instance.
 */
public class KeyStoreFactory 
{
    /**
     * Maintain a cache of the keystores already loaded
     * because we don't want to reload and delete key store 
     * data in some cases.
     */
    private static Hashtable<String, KeyStore> storeHash = new Hashtable<String, KeyStore>();

    /**
     * Loads a keystore.
     * 
     * @param storePath the file location of the keystore
     * @param storePW the keystore password
     * @return the key store
     * @exception InitFailedException if the key store could not be created
     */
    public static synchronized KeyStore getInstance(String storePath, String storePW) throws InitFailedException
    {
        // Uses the JKS type.
        return getInstance("JKS", storePath,storePW);
    }

    /**
     * Loads a keystore.
     * 
     * @param storeStream the stream to read the keystore from
     * @param storePW the keystore password
     * @return the key store
     * @exception InitFailedException if the key store could not be created
     */
    public static synchronized KeyStore getInstance(InputStream storeStream, String storePW) throws InitFailedException
    {
        // Uses the JKS type.
        return getInstance("JKS", storeStream,storePW);
    }
    
    /**
     * Loads a keystore.
     * <br><br>
     * For now this method only supports JKS and PKCS12 store types
     * @param type the type of key store to load (either JKS or PKCS12)
     * @param storePath the file location of the keystore
     * @param storePW the keystore password
     * @return the key store
     * @exception InitFailedException if the key store could not be created
     */
    public static synchronized KeyStore getInstance(String type,String storePath, String storePW) throws InitFailedException
    {
        // The type check is case-sensitive, so "jks" is rejected and a null type throws
        // NullPointerException. The class-level lock makes the cache check and the insert atomic
        // across threads.
        KeyStore store = null;
        
        /* This factory is restricted to supporting only JKS and 
         * PKCS12 STORES for now. */
        if (type.equals("JKS") || type.equals("PKCS12"))
        {
	        // The cache is keyed by path alone. A later call for the same path gets the cached
	        // store, whatever type or password it passes.
	        if(storeHash.containsKey(storePath))
	        {
	            store = storeHash.get(storePath);
	        }
	        else
	        {
		        // Create the key store with the right type.
		        FileInputStream fis = null;
		        try 
		        {
		            store = KeyStore.getInstance(type);
		            fis = new FileInputStream(storePath);
		            // A null storePW throws NullPointerException here. The catch wraps it in
		            // InitFailedException like any load error.
		            store.load(fis, storePW.toCharArray());
		            // A store is cached only after a successful load, so a failed path is tried
		            // again on the next call.
		            storeHash.put(storePath, store);
		        }
		        catch (Exception e) 
		        {
		            throw new InitFailedException(e);
		        }
		        finally
		        {
                    try {
			            // The file is closed whether or not the load succeeded. A close error is
			            // also reported as InitFailedException.
			            if(fis != null) fis.close();
                    } catch (IOException ne) {
			            throw new InitFailedException(ne);
                    }
		        }
	        }
        }
        else
        {
        	throw new InitFailedException("Currently this factory supports only JKS or PKCS12 stores");
        }

        return store;
    }

    /**
     * Loads a keystore.
     * 
     * @param type the type of key store to load (either JKS or PKCS12)
     * @param storeStream the stream to read the keystore from
     * @param storePW the keystore password
     * @return the key store
     * @exception InitFailedException if the key store could not be created
     */
    public static synchronized KeyStore getInstance(String type,InputStream storeStream, String storePW) throws InitFailedException
    {
        // Stream input is never cached, since a stream gives no key. The caller keeps the stream,
        // which this method does not close.
        KeyStore store = null;
        
        /* This factory is restricted to supporting only JKS and 
         * PKCS12 STORES for now. */
        if (type.equals("JKS") || type.equals("PKCS12"))
        {
		        // Create the key store with the right type.
		        try 
		        {
		            store = KeyStore.getInstance(type);
		            store.load(storeStream, storePW.toCharArray());
		        }
		        catch (Exception e) 
		        {
		            throw new InitFailedException(e);
		        }
        }
        else
        {
        	throw new InitFailedException("Currently this factory supports only JKS or PKCS12 stores");
        }

        return store;
    }
}
