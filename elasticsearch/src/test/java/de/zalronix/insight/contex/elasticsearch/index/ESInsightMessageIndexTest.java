/*
 * Tests ESInsightMessageIndex against an in-memory Elasticsearch client, with five messages
 * indexed before each test at fixed ages before NOW. The list methods are expected to filter by
 * logger name prefix, component, properties and time, and to return matches oldest first. They
 * skip messages older than the maximum age unless a lower time bound is given, and keep only the
 * newest numMessages. Query strings search every stored field. An index given a CryptTool is
 * expected to store the text encrypted and read it back as plain text.
 */
package de.zalronix.insight.contex.elasticsearch.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import de.zalronix.commons.tools.encoder.CryptTool;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;
import de.zalronix.insight.stubs.elasticsearch.InMemoryElasticsearchClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ESInsightMessageIndexTest {

    /**
     * Taken once per class, so every age below is measured from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty client.
     */
    private final InMemoryElasticsearchClient client = new InMemoryElasticsearchClient();
    /**
     * Field initialisers run in declaration order, so client is already set when newIndex reads
     * it.
     */
    private final ESInsightMessageIndex index = newIndex();

    private ESInsightMessageIndex newIndex() {
        final ESInsightMessageIndex newIndex = new ESInsightMessageIndex();
        newIndex.setEsClient(client);
        newIndex.setIndexName("insight");
        return newIndex;
    }

    private void index(final String text, final String logger, final String component, final long age,
            final InsightProperty... properties) {
        final InsightMessage message = new InsightMessage(logger, "exec", component, text, null, properties);
        message.setTimestamp(NOW - age);
        index.index(message);
    }

    private static List<String> texts(final List<InsightMessage> messages) {
        final List<String> texts = new ArrayList<>();
        for (final InsightMessage message : messages) {
            texts.add(message.getMessage());
        }
        return texts;
    }

    private static InsightProperty p(final String key, final Object value) {
        return new InsightProperty(key, value);
    }

    @Before
    public void indexMessages() {
        // Indexed out of time order: results must come back oldest first.
        index("m3", "shop.payments", "db", 1000, p("user", "ann"), p("n", 3));
        index("m1", "shop.orders", "db", 3000, p("user", "ann"), p("n", 1), p("Document.Uri", "doc:1"));
        index("m2", "shop.orders", "http", 2000, p("user", "bob"), p("n", 2.5));
        // Two days old, so the default maximum age is expected to leave it out of most lists.
        index("m0", "shop.orders", "db", 2 * 24 * 3600000L, p("user", "ann"));
        index("x1", "other", "db", 500, p("user", "Ann Lee"));
    }

    @Test
    public void listMethodsFindTheMatchingRecentMessagesOldestFirst() {
        // The prefix shop matches both shop loggers; ages of 3000, 2000 and 1000 give the order
        // m1, m2, m3.
        assertEquals(Arrays.asList("m1", "m2", "m3"), texts(index.listMessages("shop")));
        assertEquals(Arrays.asList("m1", "m3"), texts(index.listMessages("shop", "db")));
        assertEquals(Arrays.asList("m1"), texts(index.listMessages("shop", "db", p("user", "ann"), p("n", 1))));
        assertEquals(Arrays.asList("m1"), texts(index.listMessages("shop", p("Document.Uri", "doc:1"))));
        // A float 2.5f is expected to match the stored 2.5.
        assertEquals(Arrays.asList("m2"), texts(index.listMessages("shop.orders", p("n", 2.5f))));
        // A search by property alone covers all loggers: "Ann Lee" is not equal to ann, and m0 is
        // too old.
        assertEquals(Arrays.asList("m1", "m3"), texts(index.listMessages(p("user", "ann"))));
        assertEquals(Collections.emptyList(), index.listMessages(new InsightProperty[0]));
    }

    @Test
    public void timeBoundsAndLimits() {
        // A lower bound of NOW - 2500 drops m1 at age 3000; in the next line, a bound of 0 lets m0
        // in despite the maximum age.
        assertEquals(Arrays.asList("m2", "m3"), texts(index.listMessages("shop", NOW - 2500)));
        assertEquals(Arrays.asList("m0", "m1", "m2"), texts(index.listMessages("shop.orders", 0)));
        assertEquals(Arrays.asList("m3", "x1"), texts(index.listAllMessages(NOW - 1500)));
        assertEquals(Arrays.asList("m0", "m1", "m2", "m3", "x1"), texts(index.listAllMessages(0)));

        // A maximum age of 0 is expected to lift the age limit, so m0 comes back.
        index.setMaxAge(0);
        assertEquals(Arrays.asList("m0", "m1", "m3"), texts(index.listMessages("shop", "db")));
        index.setNumMessages(2);
        // With no age limit, shop has m0 to m3; a limit of two keeps the newest two, m2 and m3,
        // still listed oldest first.
        assertEquals(Arrays.asList("m2", "m3"), texts(index.listMessages("shop")));
    }

    @Test
    public void queryStringSearchesEveryField() {
        assertEquals(Arrays.asList("m2"), texts(index.query("component:http")));
        // ann matches the "Ann Lee" of x1 through the analysed text, and m0 comes back, so queries
        // are expected to ignore the maximum age.
        assertEquals(Arrays.asList("m0", "m1", "m3", "x1"), texts(index.query("ann")));
        // m3 has n = 3, which lies outside the range 1 to 2.5.
        assertEquals(Arrays.asList("m1", "m2"), texts(index.query("property.n:[1 TO 2.5] AND loggername:shop*")));
        assertEquals(Arrays.asList("x1"), texts(index.query("ann AND NOT loggername:shop*")));
    }

    @Test
    public void messageTextIsStoredEncryptedAndReadBackPlain() throws Exception {
        final ESInsightMessageIndex encrypting = newIndex();
        encrypting.setCryptTool(new CryptTool("secret"));
        final InsightMessage message = new InsightMessage("secure", null, "plain text");
        encrypting.index(message);

        // Read through the plain index on the same client and index name, so the stored cipher
        // text comes back unchanged.
        final String stored = index.listMessages("secure").get(0).getMessage();
        assertNotEquals("plain text", stored);
        assertEquals("plain text", new CryptTool("secret").decrypt(stored));
        final InsightMessage read = encrypting.listMessages("secure").get(0);
        assertEquals("plain text", read.getMessage());
        // The three-argument constructor leaves the execution id and component null.
        assertNull(read.getExecutionId());
        assertNull(read.getComponent());
    }
}
