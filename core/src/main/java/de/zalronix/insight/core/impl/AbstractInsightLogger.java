/*
 * Turns trace calls into indexed messages. Each of the four trace overloads funnels into logImpl,
 * which asks the configuration provider whether this logger name is enabled, expands placeholders
 * in the message text from the properties, builds an InsightMessage stamped with the logger name
 * and a freshly generated execution id, and passes it to the subclass's index method. A null
 * configuration provider means the logger is always treated as disabled. Failures while
 * formatting, building or indexing are caught and written to this class's SLF4J logger instead of
 * reaching the caller.
 */
package de.zalronix.insight.core.impl;

import de.zalronix.insight.api.InsightLogger;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;
import de.zalronix.insight.core.InsightConfigurationProvider;
import de.zalronix.insight.core.InsightExecutionIdGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class implementing functionality specific for Insight loggers.
 * 
 */
public abstract class AbstractInsightLogger implements InsightLogger {

   private static final Logger LOGGER = LoggerFactory.getLogger(AbstractInsightLogger.class);

   private final String loggerName;

   private final InsightExecutionIdGenerator idGenerator;

   private final InsightConfigurationProvider configurationProvider;

   public AbstractInsightLogger(String loggerName, InsightExecutionIdGenerator idGenerator, InsightConfigurationProvider configurationProvider) {
      this.loggerName = loggerName;
      this.idGenerator = idGenerator;
      this.configurationProvider = configurationProvider;
   }

   /**
    * Varargs entry point: it copies the properties into a new HashMap, so a repeated key keeps the
    * value of its last occurrence, then defers to the map overload, which checks enablement a
    * second time.
    */
   private void logImpl(String component, String message, Object payload, InsightProperty... properties) {
      if (isEnabledImpl()) {
         Map<String, Object> map = new HashMap<>();
         for (InsightProperty insightProperty : properties) {
            map.put(insightProperty.key, insightProperty.value);
         }
         logImpl(component, message, payload, map);
      } else {
         LOGGER.debug("Insight logger [{}] is disabled. Message will be ignored.", loggerName);
      }
   }

   /**
    * Catches Throwable so that any error from the id generator, a value's toString or the
    * subclass's index never propagates out of a trace call.
    */
   private void logImpl(String component, String message, Object payload, Map<String, Object> properties) {
      if (isEnabledImpl()) {
         try {
            String msg = formatMessage(message, properties);
            index(InsightMessageBuilder //
                  .withNameAndExecutionId(loggerName, idGenerator.generateId()) //
                  .setComponent(component) //
                  .setMessage(msg) //
                  .setPayload(payload) //
                  .addProperties(properties) //
                  .build());
         } catch (Throwable e) {
            LOGGER.error("Unable to log message [{}]!", message, e);
         }
      } else {
         LOGGER.debug("Insight logger [{}] is disabled. Message will be ignored.", loggerName);
      }
   }

   /**
    * Runs two passes. ${name} is replaced and the property stays attached to the message, while
    * #{name} is replaced and its entry is removed from the same map that later goes to
    * addProperties. Example: "user ${id} did #{act}" with {id=7, act=login} gives "user 7 did
    * login" with only id=7 kept as a property. Because the second pass runs on the first pass's
    * output, a ${} value that contains #{x} is expanded as well.
    */
   private String formatMessage(String messageFormat, Map<String, Object> map) {
      String message = formatMessage(messageFormat, map, "\\$\\{(.*?)\\}", false);
      return formatMessage(message, map, "#\\{(.*?)\\}", true);
   }

   /**
    * Unknown names and null values leave the placeholder text unchanged, and quoteReplacement
    * keeps $ and \ characters in values literal.
    */
   private String formatMessage(String messageFormat, Map<String, Object> map, String patternString, boolean removeProperties) {
      StringBuffer sb = new StringBuffer();
      Pattern pattern = Pattern.compile(patternString);
      Matcher matcher = pattern.matcher(messageFormat);
      while (matcher.find()) {
         String varname = matcher.group(1);
         Object value = map.get(varname);
         if (value != null) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
            if (removeProperties) {
               map.remove(varname);
            }
         } else {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
         }
      }
      matcher.appendTail(sb);
      return sb.toString();
   }

   protected abstract void index(InsightMessage message);

   public final boolean isEnabled() {
      boolean enabled = isEnabledImpl();
      LOGGER.debug("Insight logger [{}]: [{}]", loggerName, enabled);
      return enabled;
   }

   private boolean isEnabledImpl() {
      return configurationProvider != null ? configurationProvider.isLoggerEnabled(loggerName) : false;
   }

   public void trace(String component, String message, InsightProperty... properties) {
      logImpl(component, message, null, properties);
   }

   public void trace(String component, String message, Map<String, Object> properties) {
      logImpl(component, message, null, properties);
   }

   public void trace(String component, String message, Object payload, InsightProperty... properties) {
      logImpl(component, message, payload, properties);
   }

   public void trace(String component, String message, Object payload, Map<String, Object> properties) {
      logImpl(component, message, payload, properties);
   }

}
