/*
 * Declares storage and lookup of InsightMessage objects: index adds one message, and the rest
 * return lists filtered by a query string, logger name, component, properties, or a long "after"
 * value. The string constants name the message fields used for stored entries, with
 * PROPERTY_KEY_PREFIX a prefix rather than a full field name.
 */
package de.zalronix.insight.api;

import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;

import java.util.List;

public interface InsightMessageIndex {

  public static final String ID_FIELD = "id";
  
  public static final String COMPONENT_FIELD = "component";

  public static final String TIMESTAMP_FIELD = "timestamp";

  public static final String LOGGERNAME_FIELD = "loggername";

  /**
   * This is a prefix for property keys, unlike the full field names around it.
   */
  public static final String PROPERTY_KEY_PREFIX = "property";

  public static final String EXECUTIONID_FIELD = "executionid";

  public static final String MESSAGE_FIELD = "message";

  public static final String PAYLOAD_FIELD = "payload";

  public void index(InsightMessage message);

  public List<InsightMessage> query(String queryString);

  /**
   * The limit is a long, the same type as InsightMessage timestamps.
   */
  public List<InsightMessage> listAllMessages(long after);

  public List<InsightMessage> listMessages(String loggerName);

  public List<InsightMessage> listMessages(String loggerName, String component);

  /**
   * Properties are varargs, so callers may pass none.
   */
  public List<InsightMessage> listMessages(String loggerName, String component, InsightProperty... properties);

  public List<InsightMessage> listMessages(String loggerName, InsightProperty... properties);

  public List<InsightMessage> listMessages(InsightProperty... properties);

  public List<InsightMessage> listMessages(String loggerName, long after);

}
