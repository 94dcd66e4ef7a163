/*
 * Stands in for a real logger: every call is accepted and discarded, so code can trace without
 * checking for a binding.
 */
package de.zalronix.insight.api.nop;

import de.zalronix.insight.api.InsightLogger;
import de.zalronix.insight.api.data.InsightProperty;

import java.util.Map;

/**
 * NOP logger implementation.
 * 
 */
public class NOPInsightLogger implements InsightLogger {

  @Override
  public boolean isEnabled() {
    // Always false, so callers that test isEnabled before building trace arguments skip that work.
    return false;
  }

  /**
   * All arguments are ignored, nulls included, and nothing is thrown.
   */
  @Override
  public void trace(String component, String message, Object payload, Map<String, Object> properties) {
  }

  @Override
  public void trace(String component, String message, Map<String, Object> properties) {
  }

  @Override
  public void trace(String component, String message, Object payload, InsightProperty... args) {
  }

  @Override
  public void trace(String component, String message, InsightProperty... args) {
  }

}
