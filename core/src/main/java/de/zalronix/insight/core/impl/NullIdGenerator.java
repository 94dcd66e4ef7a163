package de.zalronix.insight.core.impl;

import de.zalronix.insight.core.InsightExecutionIdGenerator;

/**
 * Default implementation of execution id-generation providing NULL.
 *
 */
public class NullIdGenerator implements InsightExecutionIdGenerator {

   /**
    * Messages logged with this generator carry a null execution id.
    */
   @Override
   public String generateId() {
      return null;
   }

}
