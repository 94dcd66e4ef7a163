package de.zalronix.insight.view.api;

import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;

import java.util.List;

/**
 * Called by InsightLogView.updateMessages, which logs the size of the result and shows an error
 * dialog if this throws.
 */
public interface InsightMessageProvider {

    /**
     * Obtain all current insight messages from the given {@link InsightMessageIndex}.
     * 
     * @param messageIndex
     * @return
     */
    List<InsightMessage> getMessages(InsightMessageIndex messageIndex);

}
