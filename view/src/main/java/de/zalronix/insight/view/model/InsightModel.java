/*
 * Holds the message list and current selection of a log view as bound properties, so listeners
 * registered here learn of each change through PropertyChangeEvents named "messages" and
 * "selectedMessage". Each setter saves the old value, stores the new one, then fires, so listeners
 * reading the getters already see the new state.
 */
package de.zalronix.insight.view.model;

import de.zalronix.insight.api.data.InsightMessage;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * Model of the Insight log view with the bound properties "messages" and "selectedMessage".
 */
public class InsightModel {

    /**
     * Shared by every setter and listener method; the model itself is the event source.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private List<InsightMessage> messages;
    private InsightMessage selectedMessage;

    public List<InsightMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<InsightMessage> messages) {
        List<InsightMessage> oldMessages = this.messages;
        this.messages = messages;
        // PropertyChangeSupport skips the event when old and new are equal and non-null, so
        // passing a list that equals the current one notifies nobody.
        changeSupport.firePropertyChange("messages", oldMessages, messages);
    }

    public InsightMessage getSelectedMessage() {
        return selectedMessage;
    }

    public void setSelectedMessage(InsightMessage selectedMessage) {
        InsightMessage oldMessage = this.selectedMessage;
        this.selectedMessage = selectedMessage;
        // Passing null clears the selection and notifies listeners, unless the selection was
        // already null.
        changeSupport.firePropertyChange("selectedMessage", oldMessage, selectedMessage);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

}
