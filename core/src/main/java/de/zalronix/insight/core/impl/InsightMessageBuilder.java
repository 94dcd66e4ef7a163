/*
 * Assembles InsightMessage instances through a fluent builder. A static factory fixes the logger
 * name and execution id, chained setters fill in the component, message, payload and properties,
 * and build creates the message. withName leaves the execution id null.
 */
package de.zalronix.insight.core.impl;

import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper class to create instances of InsightMessages.
 * 
 */
public class InsightMessageBuilder {

   public static InsightMessageBuilderId withName(String loggerName) {
      return new InsightMessageBuilderId(loggerName);
   }

   public static InsightMessageBuilderId withNameAndExecutionId(String loggerName, String id) {
      return new InsightMessageBuilderId(loggerName, id);
   }

   public static class InsightMessageBuilderId {

      private final String loggerName;

      private final String executionId;

      private String component;

      private String message;

      /**
       * Kept as a list, so properties keep their insertion order and repeated keys are all
       * retained, unlike the map used in AbstractInsightLogger.
       */
      private final List<InsightProperty> properties = new ArrayList<>();

      private Object payload;

      private InsightMessageBuilderId(String loggerName) {
         this(loggerName, null);
      }

      private InsightMessageBuilderId(String loggerName, String executionId) {
         this.loggerName = loggerName;
         this.executionId = executionId;
      }

      public InsightMessageBuilderId setComponent(String component) {
         this.component = component;
         return this;
      }

      public InsightMessageBuilderId addProperty(String key, Object value) throws Exception {
         properties.add(new InsightProperty(key, value));
         return this;
      }

      public InsightMessageBuilderId setMessage(String message) {
         this.message = message;
         return this;
      }

      public InsightMessageBuilderId setPayload(Object payload) throws Exception {
         this.payload = payload;
         return this;
      }

      /**
       * Copies the property list into a fresh array on each call, so the builder can be reused and
       * later additions do not alter messages already built.
       */
      public InsightMessage build() {
         return new InsightMessage(loggerName, executionId, component, message, payload, properties.toArray(new InsightProperty[0]));
      }

      /**
       * A null map is ignored; entries are added in the map's iteration order, which for a HashMap
       * is unspecified.
       */
      public InsightMessageBuilderId addProperties(Map<String, Object> properties) throws Exception {
         if (null != properties) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
               addProperty(entry.getKey(), entry.getValue());
            }
         }
         return this;
      }
   }
}
