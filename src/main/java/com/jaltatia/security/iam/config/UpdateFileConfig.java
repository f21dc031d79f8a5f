/*
 * Runs on its own thread and rereads the local configuration file with readConfiguration(true)
 * about every 60 seconds, logging reload failures without stopping. If the first FileConfiguration
 * cannot be built, the thread ends at once.
 */
package com.jaltatia.security.iam.config;

import com.jaltatia.security.iam.util.LogEventCode;

/**
 * Thread run to check for updates to the local configuration file
 * 
 * @see FileConfiguration
 */
class UpdateFileConfig
  implements Runnable
{
  private static final long RELOAD_INTERVAL = 60000L;
  private boolean stopUpdates = false;
  
  @Override
  public void run()
  {
    FileConfiguration fileConfig = null;
    try
    {
      fileConfig = new FileConfiguration();
    }
    catch (ConfigNotAvailableException e)
    {
      return;
    }
    for (;;)
    {
      try
      {
        Thread.sleep(RELOAD_INTERVAL);
      }
      catch (InterruptedException ie)
      {
        // The loop ends only when an interrupt arrives during the sleep after setStop(true); any
        // other interrupt just cuts the wait short and reloads.
        if (this.stopUpdates)
        {
          break;
        }
      }
      try
      {
        fileConfig.readConfiguration(true);
      }
      catch (ConfigNotAvailableException e)
      {
        LogEventCode.getLogger().error("Configuration reload failed: " + e.getLocalizedMessage());
      }
    }
  }
  
  void setStop(boolean value)
  {
    this.stopUpdates = value;
  }
}
