/*
 * Supplies the indexing step for AbstractInsightLogger by forwarding each built message to an
 * InsightMessageIndex; enablement checks and placeholder formatting have already happened in the
 * superclass.
 */
package de.zalronix.insight.core.impl;

import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.core.InsightConfigurationProvider;
import de.zalronix.insight.core.InsightExecutionIdGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Insight logger delegating to indexer instance.
 * 
 */
public class InsightLoggerDelegate extends AbstractInsightLogger {

   private static final Logger LOGGER = LoggerFactory.getLogger(InsightLoggerDelegate.class);

   private final InsightMessageIndex index;

   public InsightLoggerDelegate(String loggerName, //
         InsightMessageIndex index, //
         InsightExecutionIdGenerator idGenerator, //
         InsightConfigurationProvider configurationProvider) {
      super(loggerName, idGenerator, configurationProvider);
      this.index = index;
   }

   @Override
   protected void index(InsightMessage message) {
      LOGGER.debug("Indexing message: {}", message);
      // Exceptions thrown here are caught and logged by the superclass's logImpl, so a failing
      // index never reaches the trace caller.
      index.index(message);
   }

}
