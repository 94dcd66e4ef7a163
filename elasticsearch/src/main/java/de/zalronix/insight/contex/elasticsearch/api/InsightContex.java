package de.zalronix.insight.contex.elasticsearch.api;

/**
 * Names of custom logger runtime properties.
 */
public interface InsightContex {

    /**
     * Name of logger runtime property with a document URI.
     */
    final String DOCUMENT_URI = "Document.Uri";

    /**
     * Name of logger runtime property with an extended TagMatch string value.
     */
    final String EXTAG_CONDITION = "TagMatch.Condition";

    /**
     * Name of logger runtime property with a TagMatch section start value.
     */
    final String TAGMATCH_START = "TagMatch.Start";

    /**
     * Name of logger runtime property with a TagMatch section end value.
     */
    final String TAGMATCH_END = "TagMatch.End";

}
