/*
 * Tests InsightLoggerDelegate with a recording index, a fixed execution id supplier and a
 * configuration that enables only loggers under "on". ${name} placeholders are expected to be
 * filled from the properties, with the property kept on the message. #{name} placeholders are
 * expected to be filled but the property left off, and unknown names are left as written. Disabled
 * loggers, a null configuration provider, a null message and a null index are all expected to pass
 * nothing on and throw nothing.
 */
package de.zalronix.insight.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.zalronix.insight.api.InsightLogger;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;
import de.zalronix.insight.api.nop.NOPInsightMessageIndex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class InsightLoggerDelegateTest {

   /**
    * Every message the recording index receives, in order; JUnit creates a new instance for each
    * test method, so each test starts with an empty list.
    */
   private final List<InsightMessage> indexed = new ArrayList<>();

   /**
    * Records each message instead of storing it anywhere.
    */
   private final NOPInsightMessageIndex index = new NOPInsightMessageIndex() {
      @Override
      public void index(InsightMessage message) {
         indexed.add(message);
      }
   };

   private InsightLogger logger(String name) {
      Properties properties = new Properties();
      // Only the flag insight.on is set, so "on" and names below it such as "on.orders" are
      // enabled and "off" is not.
      properties.setProperty("insight.on", "true");
      return new InsightLoggerDelegate(name, index, () -> "exec-1", new DefaultInsightConfigurationProvider(properties));
   }

   /**
    * LinkedHashMap keeps the array order, so toString gives, for example, "{a=1}" in a fixed order
    * that can be compared exactly.
    */
   private static Map<String, Object> properties(InsightProperty[] properties) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (InsightProperty property : properties) {
         map.put(property.key, property.value);
      }
      return map;
   }

   @Test
   public void traceReplacesPlaceholdersAndHandsOneMessageToTheIndex() {
      InsightLogger logger = logger("on.orders");
      assertTrue(logger.isEnabled());

      Map<String, Object> given = new LinkedHashMap<>();
      given.put("id", 7);
      given.put("user", "ann");
      logger.trace("db", "Order ${id} by #{user} for ${unknown}", "payload", given);

      assertEquals(1, indexed.size());
      InsightMessage message = indexed.get(0);
      assertEquals("Order 7 by ann for ${unknown}", message.getMessage());
      assertEquals("on.orders", message.getLoggerName());
      assertEquals("db", message.getComponent());
      assertEquals("exec-1", message.getExecutionId());
      assertEquals("payload", message.getPayload());
      // Only id remains a property: user was used through #{user}, and unknown was never given.
      assertEquals("{id=7}", properties(message.getProperties()).toString());
   }

   @Test
   public void varargsOverloadsCarryTheSameTraceData() {
      InsightLogger logger = logger("on");
      logger.trace("http", "${a}-#{b}", new InsightProperty("a", 1), new InsightProperty("b", 2));
      // The payload overload: because a appears as #{a}, the property is dropped, leaving an empty
      // property array and a payload of 3.5.
      logger.trace("http", "#{a}", 3.5, new InsightProperty("a", "x"));
      // The cast picks the Map overload, with a null map and no placeholders.
      logger.trace("http", "plain", (Map<String, Object>) null);

      assertEquals("1-2", indexed.get(0).getMessage());
      assertEquals("{a=1}", properties(indexed.get(0).getProperties()).toString());
      assertNull(indexed.get(0).getPayload());
      assertEquals("x", indexed.get(1).getMessage());
      assertEquals(0, indexed.get(1).getProperties().length);
      assertEquals(3.5, indexed.get(1).getPayload());
      assertEquals("plain", indexed.get(2).getMessage());
   }

   @Test
   public void disabledLoggerAndFailuresHandOnNothing() {
      InsightLogger disabled = logger("off");
      assertFalse(disabled.isEnabled());
      disabled.trace("c", "m", new InsightProperty("a", 1));
      disabled.trace("c", "m", "payload", new LinkedHashMap<String, Object>());
      // A null configuration provider is expected to make the logger report itself disabled.
      assertFalse(new InsightLoggerDelegate("on", index, () -> "id", null).isEnabled());

      // The logger is enabled but the message is null, and nothing is expected to reach the index.
      logger("on").trace("c", null, new InsightProperty("a", 1));
      // A null index with an always enabled configuration; the trace call is expected not to
      // throw.
      new InsightLoggerDelegate("on", null, () -> "id", new DefaultInsightConfigurationProvider(new LoggerConfiguration() {
         private static final long serialVersionUID = 1L;

         @Override
         public boolean isLoggerEnabled(String loggerName) {
            return true;
         }
      })).trace("c", "index fails");
      assertTrue(indexed.isEmpty());
   }
}
