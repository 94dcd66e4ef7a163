package de.zalronix.insight.core;

/**
 * Insight configuration provider interface.<br>
 *
 */
public interface InsightConfigurationProvider {

   /**
    * @param loggerName
    *           Logger name
    * @return true if logger is enabled
    */
   boolean isLoggerEnabled(String loggerName);

   /**
    * @param loggerName
    *           Logger name
    * @param enabled
    *           Enables/disables logger
    */
   void setLoggerEnabled(String loggerName, boolean enabled);

}
