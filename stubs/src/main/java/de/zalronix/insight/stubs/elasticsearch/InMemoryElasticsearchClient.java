package de.zalronix.insight.stubs.elasticsearch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.index.memory.MemoryIndex;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.elasticsearch.action.Action;
import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.ActionRequest;
import org.elasticsearch.action.ActionRequestBuilder;
import org.elasticsearch.action.ActionResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.action.support.PlainActionFuture;
import org.elasticsearch.client.AdminClient;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.support.AbstractClient;
import org.elasticsearch.common.bytes.BytesArray;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.text.StringText;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.search.internal.InternalSearchHit;
import org.elasticsearch.search.internal.InternalSearchHits;
import org.elasticsearch.search.internal.InternalSearchResponse;
import org.elasticsearch.threadpool.ThreadPool;

/**
 * Stand-in for an Elasticsearch 1.x server, whose node cannot start on Java 9 and later: a client
 * that keeps the documents indexed into each index in memory and answers searches from them. It
 * evaluates the queries match_all, prefix, term, bool (must), filtered, query_string and the range
 * filter; other requests fail.
 */
public class InMemoryElasticsearchClient extends AbstractClient {

    private static final String ALL_FIELD = "_all";

    private final Map<String, List<Document>> indices = new ConcurrentHashMap<>();

    private final Analyzer analyzer = new StandardAnalyzer(CharArraySet.EMPTY_SET);

    @Override
    public <Request extends ActionRequest, Response extends ActionResponse, RequestBuilder extends ActionRequestBuilder<Request, Response, RequestBuilder, Client>> ActionFuture<Response> execute(
            final Action<Request, Response, RequestBuilder, Client> action, final Request request) {
        final PlainActionFuture<Response> future = PlainActionFuture.newFuture();
        // Runs the request on the calling thread, so the returned future is already complete,
        // unlike a real Elasticsearch client, which sends the request off and completes it later.
        execute(action, request, future);
        return future;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <Request extends ActionRequest, Response extends ActionResponse, RequestBuilder extends ActionRequestBuilder<Request, Response, RequestBuilder, Client>> void execute(
            final Action<Request, Response, RequestBuilder, Client> action, final Request request,
            final ActionListener<Response> listener) {
        final ActionResponse response;
        try {
            if (request instanceof IndexRequest) {
                response = store((IndexRequest) request);
            } else if (request instanceof SearchRequest) {
                response = find((SearchRequest) request);
            } else {
                throw new UnsupportedOperationException("Not supported: " + action.name());
            }
        } catch (final Exception e) {
            listener.onFailure(e);
            return;
        }
        listener.onResponse((Response) response);
    }

    private IndexResponse store(final IndexRequest request) {
        final String id = request.id() != null ? request.id() : UUID.randomUUID().toString();
        final byte[] source = request.source().toBytes();
        final List<Document> documents = indices.computeIfAbsent(request.index(), name -> new CopyOnWriteArrayList<>());
        // Appends the document even when its id is already stored and always answers version 1 and
        // created. Elasticsearch instead replaces a document with the same id and raises its
        // version. Here the document is also searchable at once, with no refresh.
        documents.add(new Document(id, request.type(), source, XContentHelper.convertToMap(source, false).v2()));
        return new IndexResponse(request.index(), request.type(), id, 1, true);
    }

    private SearchResponse find(final SearchRequest request) throws Exception {
        final Map<String, Object> source = request.source() != null
                ? XContentHelper.convertToMap(request.source(), false).v2() : Collections.<String, Object>emptyMap();
        final Collection<String> names = request.indices().length > 0 ? Arrays.asList(request.indices()) : indices.keySet();
        final List<Document> matches = new ArrayList<>();
        for (final String name : names) {
            // An index that was never written gives no hits here, while Elasticsearch fails the
            // search with a missing-index error.
            for (final Document document : indices.getOrDefault(name, Collections.<Document>emptyList())) {
                if (!source.containsKey("query") || matches(map(source.get("query")), document)) {
                    matches.add(document);
                }
            }
        }
        // Without a sort, matches stay in insertion order, while Elasticsearch orders them by
        // score.
        sort(matches, source.get("sort"));
        final int size = source.containsKey("size") ? ((Number) source.get("size")).intValue() : 10;
        final List<InternalSearchHit> hits = new ArrayList<>();
        for (final Document document : matches.subList(0, Math.min(size, matches.size()))) {
            hits.add(new InternalSearchHit(hits.size(), document.id, new StringText(document.type), null)
                    .sourceRef(new BytesArray(document.source)));
        }
        final InternalSearchHits searchHits = new InternalSearchHits(hits.toArray(new InternalSearchHit[hits.size()]),
                matches.size(), 1.0f);
        return new SearchResponse(new InternalSearchResponse(searchHits, null, null, null, false, null), null, 1, 1, 0,
                ShardSearchFailure.EMPTY_ARRAY);
    }

    /**
     * Evaluates a query or filter, given as its map, against a document.
     */
    private boolean matches(final Map<String, Object> query, final Document document) throws Exception {
        for (final Map.Entry<String, Object> entry : query.entrySet()) {
            final Map<String, Object> body = map(entry.getValue());
            switch (entry.getKey()) {
            case "match_all":
                break;
            case "prefix":
                final Object prefixed = document.value(fieldName(body));
                if (prefixed == null || !String.valueOf(prefixed).startsWith(String.valueOf(fieldValue(body, "prefix")))) {
                    return false;
                }
                break;
            case "term":
                final Object actual = document.value(fieldName(body));
                // Compares the whole stored value, while Elasticsearch matches the terms an
                // analysed text field was indexed as, so a term ann would match "Ann Lee" there
                // but not here.
                if (actual == null || compare(actual, fieldValue(body, "value")) != 0) {
                    return false;
                }
                break;
            case "bool":
                // Only must clauses are checked here; should and must_not are ignored, while
                // Elasticsearch applies them.
                for (final Object clause : list(body.get("must"))) {
                    if (!matches(map(clause), document)) {
                        return false;
                    }
                }
                break;
            case "filtered":
                for (final String part : new String[] { "query", "filter" }) {
                    if (body.containsKey(part) && !matches(map(body.get(part)), document)) {
                        return false;
                    }
                }
                break;
            case "range":
                for (final Map.Entry<String, Object> range : body.entrySet()) {
                    if (!inRange(document.value(range.getKey()), map(range.getValue()))) {
                        return false;
                    }
                }
                break;
            case "query_string":
                final QueryParser parser = new QueryParser(ALL_FIELD, analyzer);
                parser.setLowercaseExpandedTerms(!Boolean.FALSE.equals(body.get("lowercase_expanded_terms")));
                // The classic query parser turns a range such as [1 TO 2.5] into a text range,
                // while Elasticsearch compares numeric fields as numbers.
                if (document.memoryIndex(analyzer).search(parser.parse((String) body.get("query"))) <= 0.0f) {
                    return false;
                }
                break;
            default:
                throw new UnsupportedOperationException("Query not supported: " + entry.getKey());
            }
        }
        return true;
    }

    private static boolean inRange(final Object value, final Map<String, Object> range) {
        if (value == null) {
            return false;
        }
        final Object from = range.get("from");
        final Object to = range.get("to");
        final boolean includeLower = !Boolean.FALSE.equals(range.get("include_lower"));
        final boolean includeUpper = !Boolean.FALSE.equals(range.get("include_upper"));
        if (from != null && (includeLower ? compare(value, from) < 0 : compare(value, from) <= 0)) {
            return false;
        }
        return to == null || (includeUpper ? compare(value, to) <= 0 : compare(value, to) < 0);
    }

    private static void sort(final List<Document> documents, final Object sort) {
        if (sort == null) {
            return;
        }
        Comparator<Document> comparator = null;
        for (final Object field : list(sort)) {
            final Map.Entry<String, Object> entry = field instanceof Map ? map(field).entrySet().iterator().next() : null;
            final String name = entry != null ? entry.getKey() : String.valueOf(field);
            final Object order = entry != null && entry.getValue() instanceof Map ? map(entry.getValue()).get("order")
                    : entry != null ? entry.getValue() : null;
            Comparator<Document> byField = (a, b) -> compareNullsLast(a.value(name), b.value(name));
            if ("desc".equals(order)) {
                byField = byField.reversed();
            }
            comparator = comparator == null ? byField : comparator.thenComparing(byField);
        }
        documents.sort(comparator);
    }

    /**
     * The field of a prefix or term query: {"field": value} or {"field": {"key": value, ...}}.
     */
    private static String fieldName(final Map<String, Object> body) {
        return body.keySet().iterator().next();
    }

    private static Object fieldValue(final Map<String, Object> body, final String key) {
        final Object value = body.get(fieldName(body));
        return value instanceof Map ? map(value).get(key) : value;
    }

    /**
     * A clause given as a list, a single value or not at all.
     */
    private static List<?> list(final Object value) {
        return value instanceof List ? (List<?>) value : value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    private static int compareNullsLast(final Object a, final Object b) {
        return a == null ? (b == null ? 0 : 1) : b == null ? -1 : compare(a, b);
    }

    /**
     * Numbers compare as numbers, anything else as text.
     */
    private static int compare(final Object a, final Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(final Object value) {
        return (Map<String, Object>) value;
    }

    @Override
    public ThreadPool threadPool() {
        // Gives null, while a real client returns its thread pool.
        return null;
    }

    @Override
    public AdminClient admin() {
        // A real client returns its admin client here instead of throwing.
        throw new UnsupportedOperationException("No admin client in the in-memory stand-in");
    }

    @Override
    public Settings settings() {
        return ImmutableSettings.EMPTY;
    }

    @Override
    public void close() {
        // Drops every stored document, while closing a real client leaves the data on the server.
        indices.clear();
    }

    /**
     * A stored document: its id, type, source as indexed and the source read as a map.
     */
    private static final class Document {

        private final String id;
        private final String type;
        private final byte[] source;
        private final Map<String, Object> fields;

        Document(final String id, final String type, final byte[] source, final Map<String, Object> fields) {
            this.id = id;
            this.type = type;
            this.source = source;
            this.fields = fields;
        }

        Object value(final String path) {
            return value(fields, path);
        }

        /**
         * A dotted path reaches into nested objects; a field name may itself hold dots.
         */
        private static Object value(final Map<String, Object> object, final String path) {
            if (object.containsKey(path)) {
                return object.get(path);
            }
            for (int dot = path.indexOf('.'); dot > 0; dot = path.indexOf('.', dot + 1)) {
                final Object child = object.get(path.substring(0, dot));
                final Object value = child instanceof Map ? value(map(child), path.substring(dot + 1)) : null;
                if (value != null) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Every field under its dotted name, and all values together in the field _all.
         */
        MemoryIndex memoryIndex(final Analyzer analyzer) {
            final MemoryIndex index = new MemoryIndex();
            final StringBuilder all = new StringBuilder();
            addFields(index, analyzer, "", fields, all);
            index.addField(ALL_FIELD, all.toString(), analyzer);
            return index;
        }

        private static void addFields(final MemoryIndex index, final Analyzer analyzer, final String prefix,
                final Map<String, Object> object, final StringBuilder all) {
            for (final Map.Entry<String, Object> entry : object.entrySet()) {
                if (entry.getValue() instanceof Map) {
                    addFields(index, analyzer, prefix + entry.getKey() + ".", map(entry.getValue()), all);
                } else if (entry.getValue() != null) {
                    final String text = String.valueOf(entry.getValue());
                    index.addField(prefix + entry.getKey(), text, analyzer);
                    all.append(text).append('\n');
                }
            }
        }
    }

}
