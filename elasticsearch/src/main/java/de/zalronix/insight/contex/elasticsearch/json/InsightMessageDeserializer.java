/*
 * Rebuilds an InsightMessage from the JSON object that InsightMessageSerializer writes. The whole
 * object is read as a tree, and the timestamp and text fields are copied over. The base64
 * "payload" is turned back into a Java object through Java serialization. The flat "property"
 * object becomes an InsightProperty array. The text helper maps absent fields and JSON null to
 * null, which matches the serializer writing null strings as JSON null.
 */
package de.zalronix.insight.contex.elasticsearch.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Jackson deserializer for {@link InsightMessage}
 */
public class InsightMessageDeserializer extends JsonDeserializer<InsightMessage> {

    @Override
    public InsightMessage deserialize(JsonParser jp, DeserializationContext context) throws IOException, JsonProcessingException {
        try {
            // Reading the full tree first lets fields be looked up by name in any order instead of
            // walking tokens one at a time.
            JsonNode node = jp.readValueAsTree();
            InsightMessage msg = new InsightMessage(text(node, "id"));
            msg.setTimestamp(node.get("timestamp").asLong());
            msg.setExecutionId(text(node, "executionid"));
            msg.setComponent(text(node, "component"));
            msg.setLoggerName(text(node, "loggername"));
            msg.setMessage(text(node, "message"));
            // Deserialize the payload
            JsonNode payloadNode = node.get("payload");
            if (payloadNode != null) {
                // The serializer uses writeBinaryField, which in JSON text is a base64 string that
                // binaryValue decodes; a JSON null payload yields null here, hence the check
                // below.
                byte[] data = payloadNode.binaryValue();
                if (data != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    // readObject needs the payload's class on the classpath; a
                    // ClassNotFoundException is wrapped below as an IOException so the method
                    // keeps Jackson's throws clause.
                    msg.setPayload(ois.readObject());
                }
            }
            // Deserialize the properties
            JsonNode propertiesNode = node.get("property");
            if (propertiesNode != null) {
                List<InsightProperty> properties = new ArrayList<>();
                Iterator<Map.Entry<String, JsonNode>> fields = propertiesNode.fields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> entry = fields.next();
                    String key = entry.getKey();
                    JsonNode valueNode = entry.getValue();
                    Object value;
                    // With default mapper settings the value 1.5 (written from 1.5f) comes back as
                    // a Double and 7 as an Integer; every other node, booleans included, becomes
                    // its text, so true returns as "true".
                    if (valueNode.isNumber()) {
                        value = valueNode.numberValue();
                    } else {
                        value = valueNode.asText();
                    }
                    properties.add(new InsightProperty(key, value));
                }
                // Properties are set only when a "property" object exists, so a message without
                // one keeps whatever properties its constructor gave it.
                msg.setProperties(properties.toArray(new InsightProperty[properties.size()]));
            }
            return msg;
        } catch (ClassNotFoundException e) {
            throw new IOException("Unable to deserialize payload!", e);
        }
    }

    /**
     * A missing field and JSON null are read back as null.
     */
    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return null == value || value.isNull() ? null : value.asText();
    }

}
