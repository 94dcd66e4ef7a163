package de.zalronix.insight.view;

import de.zalronix.insight.api.InsightLoggerFactory;
import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.view.api.InsightConfiguration;
import de.zalronix.insight.view.api.InsightMessageProvider;
import de.zalronix.insight.view.model.InsightModel;
import de.zalronix.insight.view.panel.InsightLogPanel;
import de.zalronix.insight.view.panel.InsightMessageDetailPanel;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point to display a Insight logging view. To use it you have to provide an implementation of {@link InsightMessageProvider} to obtain insight messages and pass it to the constructor. You
 * can optionally provide an implementation of {@link InsightMessageIndex} that is passed to your message provider to read insight messages from the recent index.<br>
 * <br>
 * To obtain the view component to display in Swing, call {@link #getComponent()} and use the returned {@link JComponent} instance.<br>
 * <br>
 * To update the insight messages from an Index, call {@link #updateMessages()}.
 * 
 */
public class InsightLogView {
    private static final Logger LOGGER = LoggerFactory.getLogger(InsightLogView.class);

    private final InsightMessageIndex messageIndex;
    private final InsightModel model = new InsightModel();
    private InsightLogPanel panel;
    private InsightMessageProvider messageProvider;

    private JDialog detailFrame;
    private final InsightConfiguration configuration;

    public InsightLogView(InsightMessageProvider messageProvider) {
        this(messageProvider, InsightLoggerFactory.getIndex());
    }

    public InsightLogView(InsightMessageProvider messageProvider, InsightConfiguration configuration) {
        this(messageProvider, InsightLoggerFactory.getIndex(), configuration);
    }

    public InsightLogView(InsightMessageProvider messageProvider, InsightMessageIndex messageIndex) {
        this(messageProvider, messageIndex, new InsightConfiguration());
    }

    public InsightLogView(InsightMessageProvider messageProvider, InsightMessageIndex messageIndex, InsightConfiguration configuration) {
        this.configuration = configuration;
        this.messageProvider = messageProvider;
        this.messageIndex = messageIndex;
    }

    /**
     * The dialog is built on the first call and reused afterwards. Closing only hides it, so later
     * calls show it again and bring it to the front.
     */
    public void showDetailPanel() {
        if (detailFrame == null) {
            final InsightMessageDetailPanel detailPanel = new InsightMessageDetailPanel(model);

            // The owner is the window holding the table view. If the view is not yet in a window,
            // this is null and the dialog has no owner.
            Window owner = SwingUtilities.windowForComponent(getComponent());
            detailFrame = new JDialog(owner, "Message details", Dialog.ModalityType.MODELESS);
            detailFrame.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            detailFrame.setModal(false);
            detailFrame.setType(Window.Type.UTILITY);
            detailFrame.add(detailPanel);
            detailFrame.setSize(800, 600);

            // The detail panel reacts only to later "selectedMessage" changes, so the current
            // selection is copied in once here.
            detailPanel.setMessage(model.getSelectedMessage());
        }

        detailFrame.toFront();
        detailFrame.setVisible(true);
    }

    /**
     * Returns the {@link JComponent} implementation that shows the table view.
     * 
     * @return
     */
    public JComponent getComponent() {
        if (panel == null) {
            panel = new InsightLogPanel(model, this, configuration);
        }
        return panel;
    }

    /**
     * Updates all messages obtained for our {@link InsightMessageProvider}.
     */
    public synchronized void updateMessages() {
        LOGGER.debug("Updating message list...");

        // Don't crash in GUI
        try {
            List<InsightMessage> messages = messageProvider.getMessages(messageIndex);
            model.setMessages(messages);

            LOGGER.debug("...index returned [{}] messages", messages.size());
        } catch (Throwable e) {
            // Catching Throwable keeps any provider failure, including errors, from reaching the
            // caller. It is logged and reported in a dialog instead.
            LOGGER.error("Unable to update message list!", e);
            JOptionPane.showMessageDialog(getComponent(), "An internal error occured!", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Synchronized with updateMessages so the provider is never replaced while an update is
     * running.
     */
    public synchronized void setMessageProvider(InsightMessageProvider messageProvider) {
        this.messageProvider = messageProvider;
    }

    /**
     * A negative or out-of-range index leaves the previous selection in place; it is never cleared
     * here.
     */
    public void setSelectedMessage(int index) {
        if (index >= 0) {
            final List<InsightMessage> messages = model.getMessages();

            if (messages != null && messages.size() > index) {
                model.setSelectedMessage(messages.get(index));
            }
        }
    }
}
