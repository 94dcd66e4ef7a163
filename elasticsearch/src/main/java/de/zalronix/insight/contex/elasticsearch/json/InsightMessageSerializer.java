/*
 * Writes an InsightMessage as a JSON object that InsightMessageDeserializer reads back. The
 * timestamp and text fields go under fixed lowercase keys. The payload goes in as Java-serialized
 * bytes in a binary field, which is base64 in JSON text. Properties go in a nested "property"
 * object keyed by property key. Payload and properties are left out when null or empty. main
 * registers both classes in a Jackson module and prints a round trip.
 */
package de.zalronix.insight.contex.elasticsearch.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson serializer for {@link InsightMessage}
 */
public class InsightMessageSerializer extends JsonSerializer<InsightMessage> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InsightMessageSerializer.class);

    @Override
    public void serialize(InsightMessage msg, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        jgen.writeStartObject();
        // A null value is written as JSON null, which the deserializer's text helper turns back
        // into null.
        jgen.writeStringField("id", msg.getId());
        jgen.writeNumberField("timestamp", msg.getTimestamp());
        jgen.writeStringField("executionid", msg.getExecutionId());
        jgen.writeStringField("component", msg.getComponent());
        jgen.writeStringField("loggername", msg.getLoggerName());
        jgen.writeStringField("message", msg.getMessage());
        // Serialize the payload
        Object payload = msg.getPayload();
        if (payload != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The payload must be Serializable, or writeObject throws NotSerializableException, an
            // IOException that escapes serialize.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(payload);
            // Closing flushes the object stream's buffered data into baos; calling toByteArray
            // before that could return incomplete bytes.
            oos.close();
            jgen.writeBinaryField("payload", baos.toByteArray());
        }
        // Serialize the properties
        InsightProperty[] properties = msg.getProperties();
        // An empty array writes no "property" field, and the deserializer then never calls
        // setProperties.
        if (properties != null && properties.length > 0) {
            jgen.writeFieldName("property");
            jgen.writeStartObject();
            for (InsightProperty property : properties) {
                Object value = property.value;
                jgen.writeFieldName(property.key);
                // Only non-null primitive types and Strings are written as-is
                if (value != null && ((value instanceof String) || ClassUtils.isPrimitiveOrWrapper(value.getClass()))) {
                    jgen.writeObject(value);
                } else {
                    // Any other value, null included, is written as its String.valueOf text, so
                    // null becomes the string "null" and a list becomes its toString output.
                    jgen.writeObject(String.valueOf(value));
                    LOGGER.warn(property + ": Only non-null primitive types and Strings allowed! Using String.valueOf(" + property + ").");
                }
            }
            jgen.writeEndObject();
        }
        // Each writeEndObject pairs with a writeStartObject: the inner one closes "property"
        // before this one closes the message.
        jgen.writeEndObject();
    }

    /**
     * Builds a message with two floating-point properties, prints it as JSON, and reads it back;
     * 1.50f is written as 1.5 and returns as a Double.
     */
    public static void main(String[] args) throws JsonGenerationException, JsonMappingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        SimpleModule mod = new SimpleModule();
        mod.addSerializer(InsightMessage.class, new InsightMessageSerializer());
        mod.addDeserializer(InsightMessage.class, new InsightMessageDeserializer());
        mapper.registerModule(mod);
        InsightMessage msg = new InsightMessage();
        msg.setComponent("component");
        msg.setLoggerName("loggerName");
        msg.setExecutionId("executionid");
        msg.setMessage("message");
        msg.setTimestamp(System.currentTimeMillis());
        msg.setProperties(new InsightProperty[] {
            new InsightProperty("k1", 0.33),
            new InsightProperty("k2", 1.50f)});
        String string = mapper.writeValueAsString(msg);
        System.out.println(string);
        // readValue finds the deserializer through the same module, so both directions must be
        // registered on this mapper.
        InsightMessage readMsg = mapper.readValue(string, InsightMessage.class);
        System.out.println(readMsg);
    }

}
