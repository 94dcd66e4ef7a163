/*
 * Round-trips an InsightMessage through Jackson with InsightMessageSerializer and
 * InsightMessageDeserializer registered, and checks the two lines that
 * InsightMessageSerializer.main prints. Properties are expected as one JSON object named property,
 * in their original order. Numbers are expected to stay numbers, and other values are written as
 * their text.
 */
package de.zalronix.insight.contex.elasticsearch.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class InsightMessageJsonTest {

    private final ObjectMapper mapper = new ObjectMapper();

    public InsightMessageJsonTest() {
        final SimpleModule module = new SimpleModule();
        module.addSerializer(InsightMessage.class, new InsightMessageSerializer());
        module.addDeserializer(InsightMessage.class, new InsightMessageDeserializer());
        mapper.registerModule(module);
    }

    @Test
    public void messageSurvivesTheRoundTrip() throws Exception {
        final InsightMessage message = new InsightMessage("a.b", "exec", "db", "text", Arrays.asList(1, "two"),
                new InsightProperty("s", "v"), new InsightProperty("i", 7), new InsightProperty("d", 0.5),
                new InsightProperty("o", new StringBuilder("sb")));
        final String json = mapper.writeValueAsString(message);
        // The StringBuilder is expected as the JSON string "sb", not as an object.
        assertTrue(json, json.contains("\"property\":{\"s\":\"v\",\"i\":7,\"d\":0.5,\"o\":\"sb\"}"));

        final InsightMessage read = mapper.readValue(json, InsightMessage.class);
        assertEquals(message.toString(), read.toString());
        assertEquals(Arrays.asList(1, "two"), read.getPayload());
        // Read back, 7 and 0.5 are expected as Integer and Double, the types Jackson gives those
        // JSON numbers by default.
        assertEquals(Integer.valueOf(7), read.getProperties()[1].value);
        assertEquals(Double.valueOf(0.5), read.getProperties()[2].value);
    }

    @Test
    public void mainPrintsTheJsonAndTheMessageReadBack() throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // stdout is captured in UTF-8 with autoflush and restored in finally, so the output of the
        // test runner is untouched.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            InsightMessageSerializer.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The regex \R splits on any line break, so the count of two holds on every platform.
        final String[] lines = printed.toString("UTF-8").split("\\R");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].endsWith("\"message\":\"message\",\"property\":{\"k1\":0.33,\"k2\":1.5}}"));
        // The second printed line is expected to be the toString of the message that the first
        // line parses to.
        assertEquals(mapper.readValue(lines[0], InsightMessage.class).toString(), lines[1]);
        assertTrue(lines[1], lines[1].contains("[InsightProperty [key=k1, value=0.33], InsightProperty [key=k2, value=1.5]]"));
    }
}
