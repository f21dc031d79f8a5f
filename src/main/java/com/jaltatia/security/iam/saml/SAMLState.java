package com.jaltatia.security.iam.saml;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the requests that were sent to the IdP for login, by relay state, until they go stale. A
 * CleanUpSAMLState thread, started with this class, removes the stale entries.
 */
public class SAMLState
{
	/** How long an entry is kept: 10 minutes. */
	static long STALE_TIME = 600000;

	private static final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

	static
	{
		Thread cleanup = new Thread(new CleanUpSAMLState(), "CleanUpSAMLState");
		cleanup.setDaemon(true);
		cleanup.start();
	}

	private static class Entry
	{
		final IAMHTTPRequest request;
		final long created = System.currentTimeMillis();

		Entry(IAMHTTPRequest request)
		{
			this.request = request;
		}
	}

	public static void addEntry(String relayState, IAMHTTPRequest request)
	{
		entries.put(relayState, new Entry(request));
	}

	/**
	 * Removes the entries older than STALE_TIME.
	 */
	public static void cleanupStale()
	{
		long oldest = System.currentTimeMillis() - STALE_TIME;
		for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();)
		{
			if (it.next().created < oldest)
			{
				it.remove();
			}
		}
	}
}
