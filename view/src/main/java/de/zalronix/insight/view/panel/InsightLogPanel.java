/*
 * Shows the model's message list in a table, with a timer-driven Refresh button below it. The
 * panel listens to the model's messages property and copies the list into its own table model on
 * each change. Selecting a row tells the controller which model row is chosen. A left double click
 * on a row asks the controller to open the detail view, and the Refresh action asks it to reload
 * messages. The constructor builds the table, scroll pane and button panel lazily, table first,
 * because updateView scrolls that table.
 */
package de.zalronix.insight.view.panel;

import de.zalronix.essentials.gui.JTimerButton;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.view.InsightLogView;
import de.zalronix.insight.view.api.InsightConfiguration;
import de.zalronix.insight.view.model.InsightModel;
import de.zalronix.insight.view.panel.table.InsightMessageTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

/**
 * Main view panel of the Insight Logging view. Shows a table view of all loaded insight messages and provides a button panel to manually or automatically
 * update the shown messages.
 * 
 */
public class InsightLogPanel extends JPanel implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;
    /**
     * Row data for this panel alone: built from the configuration's columns and refilled by every
     * updateView call.
     */
    private final InsightMessageTableModel tableModel;

    private JXTable table;
    private InsightModel model;
    private JScrollPane scrollPane;
    private JPanel panel;
    /**
     * Receives selection, double-click and refresh requests; null when the panel is built by the
     * no-argument constructor.
     */
    private final InsightLogView controller;

    /**
     * Creates a new Panel with no messages and no {@link InsightLogView}.
     */
    public InsightLogPanel() {
        this(new InsightModel(), null);
    }

    /**
     * Creates a new Panel showing the given messages.
     * 
     * @param model
     * @param controller
     */
    public InsightLogPanel(InsightModel model, InsightLogView controller) {
        // Falls back to the default configuration: all five columns with their default headers.
        this(model, controller, new InsightConfiguration());
    }

    public InsightLogPanel(InsightModel model, InsightLogView controller, InsightConfiguration configuration) {
        this.model = model;
        this.controller = controller;
        // Must exist before getScrollPane builds the JXTable on top of it.
        this.tableModel = new InsightMessageTableModel(configuration);

        setLayout(new BorderLayout(0, 0));
        add(getScrollPane(), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);

        // Only the messages property refreshes the table; selection travels the other way, from
        // the table to the controller.
        model.addPropertyChangeListener("messages", this);

        // Fills the table with whatever messages the model already holds.
        updateView();
    }

    private JXTable getTable() {
        if (table == null) {
            // Single selection makes the lead selection index the one selected row.
            table = new JXTable(tableModel);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setAutoResizeMode(JXTable.AUTO_RESIZE_LAST_COLUMN);
            table.setRowHeight(30);

            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Intermediate events during a selection drag are skipped, so only the final
                    // selection is forwarded.
                    if (!e.getValueIsAdjusting()) {
                        // The lead index is a view row and can differ from the model row once the
                        // table is sorted or filtered, so it is converted before the controller
                        // looks it up in the model's list; -1 means nothing is selected.
                        int index = table.getSelectionModel().getLeadSelectionIndex();

                        // Set the index to -1 if nothing is selected
                        controller.setSelectedMessage(index < 0 ? -1 : table.convertRowIndexToModel(index));
                    }
                }
            });
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a left-button double click that lands on a row opens details;
                    // rowAtPoint returns -1 in the empty area below the last row.
                    if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && table.rowAtPoint(e.getPoint()) >= 0) {
                        controller.showDetailPanel();
                    }
                }
            });
        }
        return table;
    }

    /**
     * Sets the {@link InsightModel} to display and refreshes the view.
     * 
     * @param model
     */
    public void setModel(InsightModel model) {
        // Detach from the old model first so it no longer refreshes this panel.
        if (this.model != null) {
            this.model.removePropertyChangeListener(this);
        }

        this.model = model;

        // A null model is allowed; updateView then empties the table.
        if (model != null) {
            model.addPropertyChangeListener(this);
        }

        updateView();
    }

    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(getTable());
        }
        return scrollPane;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Whichever property the event names, the whole table is reloaded.
        updateView();
    }

    private void updateView() {
        // Without a model (setModel(null)) the table is emptied.
        List<InsightMessage> messages = model != null ? model.getMessages() : null;
        tableModel.setMessages(messages);

        // Scrolling is deferred to the event queue so it runs after the table has processed the
        // data change. Passing the row count, one past the last index, aims at keeping the bottom
        // of the list in view.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                table.scrollRowToVisible(tableModel.getRowCount());
            }
        });
    }

    private JPanel getButtonPanel() {
        if (panel == null) {
            panel = new JPanel();
            final JTimerButton timerButton = getTimerButton();

            panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            panel.add(timerButton);
        }

        return panel;
    }

    private JTimerButton getTimerButton() {
        // Interval choices the button offers for repeating its action; their unit is defined by
        // JTimerButton.
        final JTimerButton timerButton = new JTimerButton(new int[] { 1, 2, 5, 10, 30 });
        timerButton.setAction(new AbstractAction("Refresh") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Refreshes, timed or clicked, are ignored while the panel is not on screen, so a
                // hidden view does not query the provider.
                if (isShowing()) {
                    controller.updateMessages();
                }
            }
        });
        return timerButton;
    }

}
