/*
 * Returns the ID of the execution context currently held by ExecutionContextHolder as the
 * execution ID, so calls made under the same context yield the same value.
 */
package de.zalronix.insight.contex.elasticsearch;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.insight.core.InsightExecutionIdGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This implementation of an <code>InsightExecutionIdGenerator</code> uses the ID of the <code>ExecutionContext</code>
 * as execution ID.
 */
@Component
public class ExecutionContextExecutionIDGenerator implements InsightExecutionIdGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionContextExecutionIDGenerator.class);

    @Override
    public String generateId() {

        // Nothing is generated or cached here; each call reads the current context again.
        final String id = ExecutionContextHolder.get().getID();
        LOGGER.debug("Using id [{}] from ExecutionContext", id);
        return id;

    }

}
