/*
 * Runs the binding found on the class path end to end. Loggers from InsightLoggerFactory are
 * expected to store their messages in an ESInsightMessageIndex, which the tests read back through
 * InsightLoggerFactory.getIndex. The second test expects two execution context attributes to
 * override the configured flags for the current thread. Insight.Logger.Enabled with the exact
 * value "true" forces loggers on, and a LoggerConfiguration under Insight.Logger.Configuration
 * replaces the configured flags.
 */
package de.zalronix.insight.contex.elasticsearch;

import static org.junit.Assert.assertEquals;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.insight.api.InsightLogger;
import de.zalronix.insight.api.InsightLoggerFactory;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;
import de.zalronix.insight.contex.elasticsearch.index.ESInsightMessageIndex;
import de.zalronix.insight.core.impl.LoggerConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Through ServiceLoader, SpringDelegateInsightFactory, insight-contex-logger.xml and the stand-in client.
 */
public class InsightBindingTest {

    private static List<String> sortedTexts(final String loggerName) {
        final List<String> texts = new ArrayList<>();
        // Sorts the texts, so the comparison does not depend on the order in which the index
        // returns them.
        for (final InsightMessage message : InsightLoggerFactory.getIndex().listMessages(loggerName)) {
            texts.add(message.getMessage());
        }
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void tracedMessageIsFoundInTheIndex() {
        InsightLoggerFactory.getLogger("app.orders").trace("db", "Order ${id} by #{user}", "payload",
                new InsightProperty("id", 7), new InsightProperty("user", "ann"));

        assertEquals(ESInsightMessageIndex.class, InsightLoggerFactory.getIndex().getClass());
        final List<InsightMessage> messages = InsightLoggerFactory.getIndex().listMessages("app.orders");
        assertEquals(1, messages.size());
        final InsightMessage message = messages.get(0);
        assertEquals("Order 7 by ann", message.getMessage());
        assertEquals("db", message.getComponent());
        assertEquals("payload", message.getPayload());
        // Only id stays a property, because user was used through #{user}.
        assertEquals(1, message.getProperties().length);
        assertEquals("id", message.getProperties()[0].key);
        assertEquals(7, message.getProperties()[0].value);
        // The execution id is expected to come from the current thread's execution context.
        assertEquals(ExecutionContextHolder.get().getID(), message.getExecutionId());
    }

    @Test
    public void executionContextOverridesTheConfiguration() {
        final InsightLogger quiet = InsightLoggerFactory.getLogger("app.quiet.x");
        final InsightLogger loud = InsightLoggerFactory.getLogger("app.loud");
        // As the assertions below expect, the configuration turns app.quiet off and app.loud on,
        // so only "by file" is kept here.
        quiet.trace("c", "dropped");
        loud.trace("c", "by file");
        try {
            ExecutionContextHolder.get().put("Insight.Logger.Enabled", "true");
            quiet.trace("c", "forced");
            // TRUE in capitals is expected not to force logging, so "not forced" is dropped.
            ExecutionContextHolder.get().put("Insight.Logger.Enabled", "TRUE");
            quiet.trace("c", "not forced");

            final Properties properties = new Properties();
            properties.setProperty("insight.app.quiet", "true");
            ExecutionContextHolder.get().put("Insight.Logger.Configuration", new LoggerConfiguration(properties));
            quiet.trace("c", "by context");
            // The context configuration sets no root flag, so app.loud is now expected to be off.
            loud.trace("c", "not by context");
        } finally {
            // The execution context belongs to the thread and outlives this test, so both
            // attributes are cleared in finally to keep later tests on the same thread unaffected.
            ExecutionContextHolder.get().put("Insight.Logger.Enabled", null);
            ExecutionContextHolder.get().put("Insight.Logger.Configuration", null);
        }

        // listMessages("app.quiet") is expected to include app.quiet.x through its name prefix.
        assertEquals(Arrays.asList("by context", "forced"), sortedTexts("app.quiet"));
        assertEquals(Arrays.asList("by file"), sortedTexts("app.loud"));
    }
}
