/*
 * Implements the index contract with no storage: indexing discards the message, and every lookup
 * returns an empty result.
 */
package de.zalronix.insight.api.nop;

import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * NOOP implementation of index interface.
 * 
 */
public class NOPInsightMessageIndex implements InsightMessageIndex {

  /**
   * The message is dropped, so later lookups never return it.
   */
  @Override
  public void index(InsightMessage message) {
    // NOP
  }

  /**
   * The query string is not parsed, so malformed input cannot fail here.
   */
  @Override
  public List<InsightMessage> query(String queryString) {
    // NOP
    return new ArrayList<InsightMessage>();
  }

  /**
   * A new mutable ArrayList per call means callers never receive null and may add to the result
   * without affecting other callers.
   */
  @Override
  public List<InsightMessage> listMessages(String loggerName) {
    // NOP
    return new ArrayList<InsightMessage>();
  }

  @Override
  public List<InsightMessage> listMessages(String loggerName, String component) {
    // NOP
    return new ArrayList<InsightMessage>();
  }

  @Override
  public List<InsightMessage> listMessages(String loggerName, String component, InsightProperty... properties) {
    // NOP
    return new ArrayList<InsightMessage>();
  }

  /**
   * Any after value, including zero or negative, yields an empty list.
   */
  @Override
  public List<InsightMessage> listAllMessages(long after) {
    // NOP
    return new ArrayList<InsightMessage>();
  }

  @Override
  public List<InsightMessage> listMessages(String loggerName, InsightProperty... properties) {
    // NOP
    return new ArrayList<InsightMessage>();
  }

  /**
   * An empty or null varargs array gives the same empty result.
   */
  @Override
  public List<InsightMessage> listMessages(InsightProperty... properties) {
    // NOP
    return new ArrayList<InsightMessage>();
  }

  /**
   * Like every lookup here, this returns its own fresh empty list.
   */
  @Override
  public List<InsightMessage> listMessages(String loggerName, long after) {
    // NOP
    return new ArrayList<InsightMessage>();
  }

}
