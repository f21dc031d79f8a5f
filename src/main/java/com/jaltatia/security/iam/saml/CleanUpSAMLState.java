package com.jaltatia.security.iam.saml;

/**
 * This is the thread that removes all dormant SAML State. This is expected to
 * run until the JVM exits, or is halted manually. During that time this thread
 * runs cleanups.
 */
public class CleanUpSAMLState implements Runnable {

	/**
	 * How long do I sleep between cleanups
	 */
	private static int CLEANUP_THREAD_SLEEP_TIME = 180000; // 180K MS or 3
															// minutes

	/**
	 * Do I stop running updates.
	 */
	private boolean stopUpdates = false;

	/**
	 * Implementation of the run method in the Runnable interface.
	 */
	@Override
	public void run() {
		// Runs until stopped. Cleanup happens after every sleep, and also after an interrupt when
		// no stop has been requested.
		while (true) {
			try {
				Thread.sleep(CLEANUP_THREAD_SLEEP_TIME);
			} catch (InterruptedException ie) {
				// Interrupted: stop only if a stop was requested
				if (stopUpdates) {
					// The stop flag is only checked on interrupt, so setStop(true) alone does not
					// end the loop.
					return;
				}
			}

			// Remove stale SAML state.
			SAMLState.cleanupStale();
		}
	}

	/**
	 * Method used to set the stop. By default, this thread is expected to run
	 * forever when the JVM is running. When this field is true, the thread
	 * returns the next time it is interrupted.
	 * 
	 * @param value
	 */
	void setStop(boolean value) {
		stopUpdates = value;
	}

	/**
	 * This method sets the sleep time between clean ups.
	 * 
	 * @param time
	 */
	public static void setSleepTime(int time) {
		// The field is static, so the new time applies to every instance from its next sleep. The
		// time is in milliseconds and must not be negative, or Thread.sleep throws and run ends.
		CLEANUP_THREAD_SLEEP_TIME = time;
	}
}
