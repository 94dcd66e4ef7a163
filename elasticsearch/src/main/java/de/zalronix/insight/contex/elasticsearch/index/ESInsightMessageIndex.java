package de.zalronix.insight.contex.elasticsearch.index;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.zalronix.commons.tools.encoder.CryptTool;
import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;
import de.zalronix.insight.contex.elasticsearch.json.InsightMessageDeserializer;
import de.zalronix.insight.contex.elasticsearch.json.InsightMessageSerializer;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.FilteredQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The <code>ESInsightMessageIndex</code> is a generic implementation of an <code>InsightMessageIndex</code> that
 * stores <code>InsightMessage</code>s in an ElasticSearch server instance via the ElasticSearch Java Client.
 * </p>
 */
public class ESInsightMessageIndex implements InsightMessageIndex {

    /**
     * 24 * 3,600,000 ms = 86,400,000 ms, which fits in an int.
     */
    private static final int MAX_AGE_DEFAULT = 24 * 3600000; // set default to 24h

    private static final Logger LOGGER = LoggerFactory.getLogger(ESInsightMessageIndex.class);

    private final ObjectMapper mapper;

    private Client esClient;
    private String indexName;
    private String indexType = "log";
    private boolean throwErrors = false;
    /**
     * Maximum number of hits fetched per search. Older matches beyond this count are dropped.
     */
    private int numMessages = 500;
    /**
     * Zero or a negative value turns off the age filter in filteredQueryImpl.
     */
    private long maxAge = MAX_AGE_DEFAULT; // set default to 24h

    private CryptTool cryptTool;

    /**
     * Creates the index with a JSON mapper for insight messages.
     */
    public ESInsightMessageIndex() {

        // Custom serializer and deserializer define the stored JSON layout. They must stay
        // symmetric so buildResult can read what index writes.
        mapper = new ObjectMapper();
        final SimpleModule sm = new SimpleModule();
        sm.addSerializer(InsightMessage.class, new InsightMessageSerializer());
        sm.addDeserializer(InsightMessage.class, new InsightMessageDeserializer());
        mapper.registerModule(sm);

    }

    @Override
    public void index(final InsightMessage message) {

        try {
            // Encrypts in place: after this call the caller's message holds the encrypted text,
            // and the error log below shows it too.
            if (cryptTool != null) {
                message.setMessage(cryptTool.encrypt(message.getMessage()));
            }
            final String json = mapper.writeValueAsString(message);
            LOGGER.debug("Indexing source: [{}]", json);
            // Blocks on get() until the request completes, so indexing failures arrive in the
            // catch below.
            esClient.prepareIndex(indexName, indexType).setSource(json).execute().get();
        } catch (final Exception e) {
            LOGGER.error("Unable to index insight message [{}]!", message, e);
            if (throwErrors) {
                throw new RuntimeException("Unable to index insight message [" + message + "]!", e);
            }
        }

    }

    @Override
    public List<InsightMessage> listMessages(final String loggerName) {

        // Prefix match, so "a.b" also matches "a.bc" and "a.b.c".
        final QueryBuilder query = QueryBuilders.prefixQuery("loggername", loggerName);
        return filteredQueryImpl(query);

    }

    @Override
    public List<InsightMessage> listMessages(final String loggerName, final String component) {

        final QueryBuilder query = QueryBuilders.boolQuery().must(QueryBuilders.prefixQuery("loggername", loggerName))
                .must(QueryBuilders.termQuery("component", component));
        return filteredQueryImpl(query);

    }

    @Override
    public List<InsightMessage> listMessages(final String loggerName, final String component,
            final InsightProperty... properties) {

        final BoolQueryBuilder query = QueryBuilders.boolQuery()
                .must(QueryBuilders.prefixQuery("loggername", loggerName))
                .must(QueryBuilders.termQuery("component", component));
        for (final InsightProperty insightProperty : properties) {
            // Each property adds another required term, so a message must match all of them.
            query.must(QueryBuilders.termQuery("property." + insightProperty.key, insightProperty.value));
        }
        return filteredQueryImpl(query);

    }

    @Override
    public List<InsightMessage> query(final String queryString) {

        // Not passed through filteredQueryImpl, so maxAge does not apply. Disabling lowercasing
        // keeps the case of wildcard and prefix terms.
        final QueryStringQueryBuilder qb = QueryBuilders.queryString(queryString);
        qb.lowercaseExpandedTerms(false);
        return queryImpl(qb);

    }

    @Override
    public List<InsightMessage> listMessages(final String loggerName, final long after) {

        // Bounded by the given timestamp instead of maxAge.
        final FilteredQueryBuilder query = QueryBuilders.filteredQuery(
                QueryBuilders.prefixQuery("loggername", loggerName), FilterBuilders.rangeFilter("timestamp").gt(after));
        return queryImpl(query);

    }

    @Override
    public List<InsightMessage> listAllMessages(final long after) {

        // An after value of zero or less returns the newest messages without any time limit.
        if (after > 0) {
            final FilteredQueryBuilder query = QueryBuilders.filteredQuery(QueryBuilders.matchAllQuery(),
                    FilterBuilders.rangeFilter("timestamp").gt(after));
            return queryImpl(query);
        }
        return queryImpl(QueryBuilders.matchAllQuery());

    }

    @Override
    public List<InsightMessage> listMessages(final String loggerName, final InsightProperty... properties) {

        final BoolQueryBuilder query = QueryBuilders.boolQuery().must(QueryBuilders.prefixQuery("loggername",
                loggerName));
        for (final InsightProperty insightProperty : properties) {
            query.must(QueryBuilders.termQuery("property." + insightProperty.key, insightProperty.value));
        }
        return filteredQueryImpl(query);

    }

    @Override
    public List<InsightMessage> listMessages(final InsightProperty... properties) {

        // With no properties the bool query would have no conditions and match everything, so an
        // empty list is returned instead.
        if (properties.length == 0) {
            return new ArrayList<>();
        }

        final BoolQueryBuilder query = QueryBuilders.boolQuery();
        for (final InsightProperty insightProperty : properties) {
            query.must(QueryBuilders.termQuery("property." + insightProperty.key, insightProperty.value));
        }
        return filteredQueryImpl(query);

    }

    /**
     * Restricts the query to messages not older than the max age, if one is set, and fires it.
     *
     * @param qb the query to fire.
     * @return list of result messages
     */
    private List<InsightMessage> filteredQueryImpl(final QueryBuilder qb) {

        if (maxAge > 0) {
            // Example: with maxAge 86,400,000 and a current time of 1,000,000,000,000, only
            // timestamps above 999,913,600,000 match.
            final FilteredQueryBuilder filteredQuery = QueryBuilders.filteredQuery(qb,
                    FilterBuilders.rangeFilter("timestamp").gt(System.currentTimeMillis() - maxAge));
            return queryImpl(filteredQuery);
        }
        return queryImpl(qb);

    }

    /**
     * Actually fire the query to the ElasticSearch server and build a response.
     * 
     * @param qb the query to fire.
     * @return list of result messages
     */
    private List<InsightMessage> queryImpl(final QueryBuilder qb) {

        // Sorting newest first before applying the size limit keeps the newest numMessages.
        // buildResult then reverses them.
        final SearchRequestBuilder query = esClient.prepareSearch(indexName).setQuery(qb)
                .addSort("timestamp", SortOrder.DESC).setSize(numMessages);
        return executeQuery(query);

    }

    private List<InsightMessage> executeQuery(final SearchRequestBuilder query) {

        LOGGER.debug("Executing query:\n{}", query);
        final SearchResponse response = query.execute().actionGet();
        // A timed-out search throws instead of returning partial hits.
        if (response.isTimedOut()) {
            throw new RuntimeException("Search operation timed out!");
        }
        return buildResult(response);

    }

    /**
     * Builds the message list from the search hits, oldest first.
     *
     * @param response the search response
     * @return list of result messages
     */
    private List<InsightMessage> buildResult(final SearchResponse response) {

        final SearchHits searchHits = response.getHits();
        final long totalHits = searchHits.totalHits();
        LOGGER.debug("Query matches on [{}] messages in index", totalHits);
        final List<InsightMessage> messages = new ArrayList<>();
        // totalHits counts every match in the index, while hits holds at most numMessages entries.
        if (totalHits > 0) {
            final SearchHit[] hits = searchHits.getHits();
            LOGGER.debug("Fetched [{}] messages from index", hits.length);
            // Walks backwards to turn the descending sort into oldest-first order.
            for (int i = hits.length - 1; i >= 0; i--) {
                final String source = hits[i].getSourceAsString();
                try {
                    final InsightMessage message = mapper.readValue(source, InsightMessage.class);
                    if (cryptTool != null) {
                        message.setMessage(cryptTool.decrypt(message.getMessage()));
                    }
                    messages.add(message);
                } catch (final Exception e) {
                    // A single unreadable or undecryptable hit aborts the whole result.
                    throw new RuntimeException("Unable to build message object for source [" + source + "]!", e);
                }

            }
        }
        return messages;

    }

    /**
     * Setter for ES client.
     * @param esClient the esClient to set
     */
    public void setEsClient(final Client esClient) {

        this.esClient = esClient;

    }

    /**
     * Setter for index name.
     * @param indexName the indexName to set
     */
    public void setIndexName(final String indexName) {

        this.indexName = indexName;

    }

    /**
     * Setter for index type.
     * @param indexType the indexType to set
     */
    public void setIndexType(final String indexType) {

        this.indexType = indexType;

    }

    /**
     * Setter to throw all indexing errors.
     * @param throwErrors the throwErrors to set
     */
    public void setThrowErrors(final boolean throwErrors) {

        this.throwErrors = throwErrors;

    }

    /**
     * Setter for max number of messages.
     * @param numMessages the numMessages to set
     */
    public void setNumMessages(final int numMessages) {

        this.numMessages = numMessages;

    }

    /**
     * Setter for max age in milliseconds.
     * @param maxAge the maxAge to set
     */
    public void setMaxAge(final long maxAge) {

        this.maxAge = maxAge;

    }

    /**
     * Setter for crypt tool.
     * @param cryptTool the cryptTool to set
     */
    public void setCryptTool(final CryptTool cryptTool) {

        this.cryptTool = cryptTool;

    }

}
