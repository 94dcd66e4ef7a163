package de.zalronix.insight.core;

/**
 * Interface to implement in order to provide an execution id.
 *
 */
public interface InsightExecutionIdGenerator {

   /**
    * Generates execution id to be set in all messages
    * and logs generated afterwards within this log-session.
    * 
    * @return execution/log session id
    */
   String generateId();

}
