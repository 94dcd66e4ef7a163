/*
 * Fallback binding that InsightLoggerFactory installs when discovery finds no binding, several, or
 * fails.
 */
package de.zalronix.insight.api.nop;

import de.zalronix.insight.api.InsightFactory;
import de.zalronix.insight.api.InsightLogger;
import de.zalronix.insight.api.InsightMessageIndex;

public class NOPInsightLoggerFactory implements InsightFactory {

  @Override
  public InsightLogger getLogger(String name) {
    // Each call builds a new logger; none is cached.
    return new NOPInsightLogger();
  }

  @Override
  public InsightMessageIndex getIndex() {
    // This index is also new on every call.
    return new NOPInsightMessageIndex();
  }
}
