package de.zalronix.insight.api.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

/**
 * Encapsulate logger context and payload.
 * 
 */
public class InsightMessage implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized messages readable across compatible class changes.
   * The payload is a non-transient Object, so serialization fails unless it is Serializable.
   */
  private static final long serialVersionUID = 5616843167074224978L;

  /**
   * Set only through a constructor. There is no setter, so the id never changes after
   * construction.
   */
  private final String id;

  /**
   * Creation time in epoch milliseconds. It can be overwritten with setTimestamp, for example when
   * restoring a stored message.
   */
  private long timestamp = System.currentTimeMillis();

  private String executionId;

  /**
   * Functional component type (e.g., http, bpm, db, ...).
   */
  private String component;

  /**
   * Logger name.
   */
  private String loggerName;

  /**
   * Informational message.
   */
  private String message;

  /**
   * Attached properties.
   */
  private InsightProperty[] properties;

  /**
   * Attached arbitrary {@link Object}.
   */
  private Object payload;

  /**
   * Create new Insight message with new random id.
   */
  public InsightMessage() {
    // Dashes are stripped from the random UUID, turning 36 characters into 32 hex characters.
    this(UUID.randomUUID().toString().replaceAll("-", ""));
  }

  /**
   * Create new Insight message with (persisted) id.
   * 
   * @param id
   */
  public InsightMessage(String id) {
    super();
    this.id = id;
  }

  /**
   * Create new Insight message with logger name, component, message, payload and properties.
   * 
   * @param loggerName
   * @param component
   * @param message
   * @param properties
   * @param payload
   */
  public InsightMessage(String loggerName, String component, String message, Object payload, InsightProperty... properties) {
    // this() assigns a fresh random id and the creation timestamp before the other fields are set.
    this();
    this.loggerName = loggerName;
    this.component = component;
    this.message = message;
    this.payload = payload;
    // The varargs array is stored as is. getProperties returns this same array, which may be null,
    // and toString then prints "null".
    this.properties = properties;
  }

  /**
   * Create new Insight message with logger name, execution id, component and message.
   * 
   * @param loggerName
   * @param executionId
   * @param component
   * @param message
   * @param payload
   * @param properties
   */
  public InsightMessage(String loggerName, String executionId, String component, String message, Object payload,
      InsightProperty... properties) {
    this();
    this.loggerName = loggerName;
    this.executionId = executionId;
    this.component = component;
    this.message = message;
    this.payload = payload;
    this.properties = properties;
  }

  /**
   * Create new Insight message with logger name, execution id and message.
   * 
   * @param loggerName
   * @param executionId
   * @param message
   */
  public InsightMessage(String loggerName, String executionId, String message) {
    // The array cast passes a null properties array rather than a one-element array holding null,
    // and it selects the six-argument constructor.
    this(loggerName, executionId, null, message, null, (InsightProperty[]) null);
  }

  public String getId() {
    return id;
  }

  public String getLoggerName() {
    return loggerName;
  }

  public void setLoggerName(String loggerName) {
    this.loggerName = loggerName;
  }

  public String getExecutionId() {
    return executionId;
  }

  public void setExecutionId(String executionId) {
    this.executionId = executionId;
  }

  public String getComponent() {
    return component;
  }

  public void setComponent(String component) {
    this.component = component;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public InsightProperty[] getProperties() {
    return properties;
  }

  public void setProperties(InsightProperty[] properties) {
    this.properties = properties;
  }

  public Object getPayload() {
    return payload;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public String toString() {
    return "InsightMessage [id=" + id + ", timestamp=" + timestamp + ", executionId=" + executionId + ", component="
        + component + ", loggerName=" + loggerName + ", message=" + message + ", properties=" + Arrays.toString(properties)
        + ", payload=" + payload + "]";
  }

}
