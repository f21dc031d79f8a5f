package com.jaltatia.security.iam.xmlsec;

import java.io.InputStream;
import java.util.Hashtable;

/*******************************************************************************
 * Factory for creating instances of trust stores.
 * It maintains a cache of all trust stores loaded by path - these are NOT
 * removed in ANY way.
 *******************************************************************************/
public class TrustStoreFactory
{
   /** Maintain a cache of the trust stores already loaded
    * because we don't want to reload and delete trust data
    * in some cases.
    */
   private static Hashtable<String,TrustStore> storeHash = new Hashtable<String,TrustStore>();

   /** Use an X509 certificate provider */
   public static final int TYPE_X509 = 1;

   /** Creates an instance of this trust store.
    *
    * @param type must be TYPE_X509
    * @param storePath the path to the trust store
    * @param storePW the trust store password
    * @return the trust store
    * @exception InitFailedException if the trust
    *  store cannot be initialized
    */
   public static synchronized TrustStore getInstance(int type, String storePath, String storePW) throws InitFailedException
   {
      // The type is checked first, so an unsupported type fails before any cache lookup or load.
      if (type != TYPE_X509)
         throw new InitFailedException("Currently this factory supports only X509 Trust stores");

      TrustStore store = null;

      // See if the store is already loaded
      if (storeHash.containsKey(storePath))
      {
         // The cache is keyed by path alone: a later call gets this instance whatever password it
         // passes. Entries are never removed.
         store = storeHash.get(storePath);
      }
      else
      {
         store = new X509TrustStore(storePath, storePW);
         // A store is cached only after it is constructed, so a constructor failure leaves nothing
         // cached and the next call retries.
         storeHash.put(storePath, store);
      }

      return store;
   }

   public static synchronized TrustStore getInstance(int type, InputStream storeStream, String storePW) throws InitFailedException
   {
      if (type != TYPE_X509)
         throw new InitFailedException("Currently this factory supports only X509 Trust stores");

      TrustStore store = null;
      // The stream variant builds a new store on every call and caches nothing, since a stream
      // gives no key.
      store = new X509TrustStore(storeStream, storePW);
      return store;
   }
}
