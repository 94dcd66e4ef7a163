/*
 * Builds insight loggers that share one message index, one execution ID generator and one
 * configuration provider, each of which is supplied through the setters. Each getLogger call hands
 * the given name and whatever those three fields hold at that moment to a new
 * InsightLoggerDelegate, so the setters must run before loggers are requested.
 */
package de.zalronix.insight.contex.elasticsearch.es;

import de.zalronix.insight.api.InsightFactory;
import de.zalronix.insight.api.InsightLogger;
import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.core.InsightConfigurationProvider;
import de.zalronix.insight.core.InsightExecutionIdGenerator;
import de.zalronix.insight.core.impl.InsightLoggerDelegate;

public class ESInsightLoggerFactory implements InsightFactory {

    private InsightMessageIndex index;
    private InsightConfigurationProvider configurationProvider;
    private InsightExecutionIdGenerator idGenerator;

    @Override
    public InsightLogger getLogger(final String name) {

        // A new delegate is created on every call, even for a name that was already requested,
        // because no loggers are cached.
        return new InsightLoggerDelegate(name, index, idGenerator, configurationProvider);

    }

    /**
     * @param index the index to set
     */
    public void setIndex(final InsightMessageIndex index) {

        this.index = index;

    }

    /**
     * @param idGenerator the idGenerator to set
     */
    public void setIdGenerator(final InsightExecutionIdGenerator idGenerator) {

        this.idGenerator = idGenerator;

    }

    /**
     * @param configurationProvider the configurationProvider to set
     */
    public void setConfigurationProvider(final InsightConfigurationProvider configurationProvider) {

        this.configurationProvider = configurationProvider;

    }

    /**
     * Getter for insight message index.
     * @return the index
     */
    public InsightMessageIndex getIndex() {

        return index;

    }

}
