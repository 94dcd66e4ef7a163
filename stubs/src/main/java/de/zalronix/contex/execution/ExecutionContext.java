package de.zalronix.contex.execution;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the outside execution context library, which no registry serves: a context with its
 * own random id and named Serializable attributes.
 */
public class ExecutionContext {

    private final String id = UUID.randomUUID().toString();

    private final Map<String, Serializable> attributes = new HashMap<>();

    public String getID() {
        return id;
    }

    /**
     * @return the attribute of that name, or null if none
     */
    public Serializable get(final String name) {
        return attributes.get(name);
    }

    public void put(final String name, final Serializable value) {
        attributes.put(name, value);
    }

}
