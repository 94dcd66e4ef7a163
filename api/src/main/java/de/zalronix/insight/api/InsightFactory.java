package de.zalronix.insight.api;

/**
 * Default factory interface to access {@link InsightLogger} and {@link InsightMessageIndex}.
 * 
 */
public interface InsightFactory {

  /**
   * Returns an Insight logger instance with the given name.
   */
  public InsightLogger getLogger(String name);

  /**
   * Return index access instance.
   */
  public InsightMessageIndex getIndex();
}
