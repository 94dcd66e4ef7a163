/*
 * Declares the tracing contract that a discovered binding implements and that callers reach
 * through InsightLoggerFactory. The four trace overloads differ only in whether a payload is
 * passed and whether properties come as a map or as InsightProperty varargs.
 */
package de.zalronix.insight.api;

import de.zalronix.insight.api.data.InsightProperty;

import java.util.Map;

/**
 * Central API for runtime introspection.
 * 
 */
public interface InsightLogger {

  public static final String INSIGHT_LOGGER_DISABLED = "Insight.Logger.Disabled";

  public static final String INSIGHT_LOGGER_ENABLED = "Insight.Logger.Enabled";

  public static final String INSIGHT_LOGGER_CONFIGURATION = "Insight.Logger.Configuration";

  /**
   * This is the fullest form; each other overload omits the payload, switches properties to
   * varargs, or both.
   */
  public void trace(String traceType, String message, Object payload, Map<String, Object> properties);

  public void trace(String traceType, String message, Map<String, Object> properties);

  public void trace(String traceType, String message, Object payload, InsightProperty... args);

  public void trace(String traceType, String message, InsightProperty... args);

  /**
   * The no-op logger returns false here.
   */
  public boolean isEnabled();

}
