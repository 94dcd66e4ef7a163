/*
 * Shows every field of one message in read-only form: ID, formatted timestamp, logger name,
 * execution ID and component in single-line fields, the message text in a scrolling text area, and
 * the properties in a two-column key/value table. The panel follows the model's selectedMessage
 * property and refills itself on each change. A null selection leaves the previous contents in
 * place. Each widget is created lazily by its getter, and initializeView calls them once, placing
 * each label in grid column 0 and its field in column 1, one grid row per field.
 */
package de.zalronix.insight.view.panel;

import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;
import de.zalronix.insight.view.model.InsightModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.jdesktop.swingx.JXTable;

public class InsightMessageDetailPanel extends JPanel {

    private static final long serialVersionUID = -2841517505254498710L;

    private JLabel lblTimestamp;
    private JTextField txTimestamp;
    private JLabel lblExecutionid;
    private JTextField txExecutionid;
    private JLabel lblComponent;
    private JTextField txComponent;
    private JLabel lblMessage;

    private JTextArea txMessage;
    private JScrollPane spMessage;
    private JLabel lblProperties;
    private JTable tbProperties;
    private JScrollPane spProperties;
    /**
     * Created together with the properties table in getTbProperties. setMessage uses this field
     * directly rather than a getter, so initializeView must have run first.
     */
    private InsightPropertyTableModel tableModel;
    private JLabel lblLoggername;
    private JTextField txLoggername;
    private JLabel lblId;
    private JTextField txID;

    /**
     * The anonymous listener keeps this panel reachable from the model for as long as the model
     * lives.
     */
    public InsightMessageDetailPanel(final InsightModel model) {
        // All widgets, tableModel included, exist before the listener can fire, so setMessage
        // never finds tableModel null.
        initializeView();

        model.addPropertyChangeListener("selectedMessage", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Re-reads the selection from the model instead of using the event's new value.
                setMessage(model.getSelectedMessage());
            }
        });
    }

    private void initializeView() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Column 1 has weight 1.0, so all extra width goes to the fields while the labels in
        // column 0 keep their preferred width.
        gridBagLayout.columnWidths = new int[] { 0, 46, 0 };
        // Rows 0 to 4 hold the single-line fields at preferred height. Row 5 (message, at least
        // 150 pixels) and row 6 (properties, at least 100 pixels) each have weight 1.0 and so
        // split extra height equally.
        gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 150, 100, 0 };
        gridBagLayout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0, Double.MIN_VALUE };
        setLayout(gridBagLayout);

        // Row 0, ID. Labels anchor EAST so they sit right-aligned against their fields, and the
        // bottom and right insets of 5 space the rows and separate each label from its field.
        GridBagConstraints gbc_lblId = new GridBagConstraints();
        gbc_lblId.anchor = GridBagConstraints.EAST;
        gbc_lblId.insets = new Insets(0, 0, 5, 5);
        gbc_lblId.gridx = 0;
        gbc_lblId.gridy = 0;
        add(getLblId(), gbc_lblId);
        GridBagConstraints gbc_txID = new GridBagConstraints();
        gbc_txID.insets = new Insets(0, 0, 5, 0);
        gbc_txID.fill = GridBagConstraints.HORIZONTAL;
        gbc_txID.gridx = 1;
        gbc_txID.gridy = 0;
        add(getTxID(), gbc_txID);
        GridBagConstraints gbc_lblTimestamp = new GridBagConstraints();
        gbc_lblTimestamp.insets = new Insets(0, 0, 5, 5);
        gbc_lblTimestamp.anchor = GridBagConstraints.EAST;
        gbc_lblTimestamp.gridx = 0;
        gbc_lblTimestamp.gridy = 1;
        add(getLblTimestamp(), gbc_lblTimestamp);
        GridBagConstraints gbc_txTimestamp = new GridBagConstraints();
        gbc_txTimestamp.insets = new Insets(0, 0, 5, 0);
        gbc_txTimestamp.anchor = GridBagConstraints.NORTH;
        gbc_txTimestamp.fill = GridBagConstraints.HORIZONTAL;
        gbc_txTimestamp.gridx = 1;
        gbc_txTimestamp.gridy = 1;
        add(getTxTimestamp(), gbc_txTimestamp);
        GridBagConstraints gbc_lblLoggername = new GridBagConstraints();
        gbc_lblLoggername.anchor = GridBagConstraints.EAST;
        gbc_lblLoggername.insets = new Insets(0, 0, 5, 5);
        gbc_lblLoggername.gridx = 0;
        gbc_lblLoggername.gridy = 2;
        add(getLblLoggername(), gbc_lblLoggername);
        GridBagConstraints gbc_txLoggername = new GridBagConstraints();
        gbc_txLoggername.insets = new Insets(0, 0, 5, 0);
        gbc_txLoggername.fill = GridBagConstraints.HORIZONTAL;
        gbc_txLoggername.gridx = 1;
        gbc_txLoggername.gridy = 2;
        add(getTxLoggername(), gbc_txLoggername);
        GridBagConstraints gbc_lblExecutionid = new GridBagConstraints();
        gbc_lblExecutionid.anchor = GridBagConstraints.EAST;
        gbc_lblExecutionid.insets = new Insets(0, 0, 5, 5);
        gbc_lblExecutionid.gridx = 0;
        gbc_lblExecutionid.gridy = 3;
        add(getLblExecutionid(), gbc_lblExecutionid);
        GridBagConstraints gbc_txExecutionid = new GridBagConstraints();
        gbc_txExecutionid.insets = new Insets(0, 0, 5, 0);
        gbc_txExecutionid.anchor = GridBagConstraints.NORTH;
        gbc_txExecutionid.fill = GridBagConstraints.HORIZONTAL;
        gbc_txExecutionid.gridx = 1;
        gbc_txExecutionid.gridy = 3;
        add(getTxExecutionid(), gbc_txExecutionid);
        GridBagConstraints gbc_lblComponent = new GridBagConstraints();
        gbc_lblComponent.anchor = GridBagConstraints.EAST;
        gbc_lblComponent.insets = new Insets(0, 0, 5, 5);
        gbc_lblComponent.gridx = 0;
        gbc_lblComponent.gridy = 4;
        add(getLblComponent(), gbc_lblComponent);
        GridBagConstraints gbc_txComponent = new GridBagConstraints();
        gbc_txComponent.insets = new Insets(0, 0, 5, 0);
        gbc_txComponent.fill = GridBagConstraints.HORIZONTAL;
        gbc_txComponent.gridx = 1;
        gbc_txComponent.gridy = 4;
        add(getTxComponent(), gbc_txComponent);
        GridBagConstraints gbc_lblMessage = new GridBagConstraints();
        // Anchored NORTHEAST so the label lines up with the top of the tall text area; the 2-pixel
        // top inset nudges it down slightly.
        gbc_lblMessage.anchor = GridBagConstraints.NORTHEAST;
        gbc_lblMessage.insets = new Insets(2, 5, 5, 5);
        gbc_lblMessage.gridx = 0;
        gbc_lblMessage.gridy = 5;
        add(getLblMessage(), gbc_lblMessage);
        GridBagConstraints gbc_spMessage = new GridBagConstraints();
        gbc_spMessage.insets = new Insets(0, 0, 5, 0);
        // BOTH fill lets the message area grow with row 5's weight in both directions.
        gbc_spMessage.fill = GridBagConstraints.BOTH;
        gbc_spMessage.gridx = 1;
        gbc_spMessage.gridy = 5;
        add(getSpMessage(), gbc_spMessage);
        GridBagConstraints gbc_lblProperties = new GridBagConstraints();
        gbc_lblProperties.anchor = GridBagConstraints.NORTHEAST;
        // Like the message label, this one is top-aligned beside a tall component, but the bottom
        // inset is 0 because it is the last row.
        gbc_lblProperties.insets = new Insets(2, 5, 0, 5);
        gbc_lblProperties.gridx = 0;
        gbc_lblProperties.gridy = 6;
        add(getLblProperties(), gbc_lblProperties);
        GridBagConstraints gbc_spProperties = new GridBagConstraints();
        // No insets here, unlike the rows above, since nothing follows the last row.
        gbc_spProperties.fill = GridBagConstraints.BOTH;
        gbc_spProperties.gridx = 1;
        gbc_spProperties.gridy = 6;
        add(getSpProperties(), gbc_spProperties);

        // 10 pixels of padding on every side of the panel.
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    private JLabel getLblTimestamp() {
        if (lblTimestamp == null) {
            lblTimestamp = new JLabel("Timestamp");
        }
        return lblTimestamp;
    }

    private JTextField getTxTimestamp() {
        if (txTimestamp == null) {
            // Read-only. setColumns(10) only sets the preferred width; the HORIZONTAL fill
            // stretches the field to the column anyway.
            txTimestamp = new JTextField();
            txTimestamp.setEditable(false);
            txTimestamp.setColumns(10);
        }
        return txTimestamp;
    }

    private JLabel getLblExecutionid() {
        if (lblExecutionid == null) {
            lblExecutionid = new JLabel("ExecutionID");
        }
        return lblExecutionid;
    }

    private JTextField getTxExecutionid() {
        if (txExecutionid == null) {
            txExecutionid = new JTextField();
            txExecutionid.setEditable(false);
            txExecutionid.setColumns(10);
        }
        return txExecutionid;
    }

    private JLabel getLblComponent() {
        if (lblComponent == null) {
            lblComponent = new JLabel("Component");
        }
        return lblComponent;
    }

    private JTextField getTxComponent() {
        if (txComponent == null) {
            txComponent = new JTextField();
            txComponent.setEditable(false);
            txComponent.setColumns(10);
        }
        return txComponent;
    }

    private JLabel getLblMessage() {
        if (lblMessage == null) {
            lblMessage = new JLabel("Message");
        }
        return lblMessage;
    }

    private JTextArea getTxMessage() {
        if (txMessage == null) {
            txMessage = new JTextArea();
            // Read-only; line wrap is off by default for JTextArea, so long lines scroll
            // horizontally inside spMessage.
            txMessage.setEditable(false);
        }
        return txMessage;
    }

    private JScrollPane getSpMessage() {
        if (spMessage == null) {
            spMessage = new JScrollPane();
            spMessage.setViewportView(getTxMessage());
        }
        return spMessage;
    }

    private JLabel getLblProperties() {
        if (lblProperties == null) {
            lblProperties = new JLabel("Properties");
        }
        return lblProperties;
    }

    private JTable getTbProperties() {
        if (tbProperties == null) {
            // tableModel stays null until this getter runs; initializeView reaches it through
            // getSpProperties.
            tableModel = new InsightPropertyTableModel();
            tbProperties = new JXTable(tableModel);
        }
        return tbProperties;
    }

    private JScrollPane getSpProperties() {
        if (spProperties == null) {
            spProperties = new JScrollPane();
            spProperties.setViewportView(getTbProperties());
        }
        return spProperties;
    }

    /**
     * A null message is ignored, so the fields keep showing the last message instead of being
     * cleared.
     */
    public void setMessage(InsightMessage message) {
        if (message != null) {
            getTxID().setText(message.getId());
            // Formatted with a fixed pattern written here; the date pattern held by
            // InsightConfiguration does not apply to this panel.
            getTxTimestamp().setText(DateFormatUtils.format(message.getTimestamp(), "dd.MM.yyyy HH:mm:ss,SSS"));
            getTxLoggername().setText(message.getLoggerName());
            getTxExecutionid().setText(message.getExecutionId());
            getTxComponent().setText(message.getComponent());
            getTxMessage().setText(message.getMessage());
            // Replacing the array fires a data change, so the properties table re-reads all rows.
            tableModel.setProperties(message.getProperties());
        }
    }

    private JLabel getLblLoggername() {
        if (lblLoggername == null) {
            lblLoggername = new JLabel("Loggername");
        }
        return lblLoggername;
    }

    private JTextField getTxLoggername() {
        if (txLoggername == null) {
            txLoggername = new JTextField();
            txLoggername.setEditable(false);
            txLoggername.setColumns(10);
        }
        return txLoggername;
    }

    private JLabel getLblId() {
        if (lblId == null) {
            lblId = new JLabel("ID");
        }
        return lblId;
    }

    private JTextField getTxID() {
        if (txID == null) {
            txID = new JTextField();
            txID.setEditable(false);
            txID.setColumns(10);
        }
        return txID;
    }

    /**
     * Backs the properties table with the message's property array: one row per array entry,
     * column 0 the key, column 1 the value.
     */
    private static class InsightPropertyTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1287441431990350159L;
        private static final String[] COLUMN_NAMES = { "Key", "Value" };

        private InsightProperty[] properties;

        @Override
        public int getRowCount() {
            // A null array shows as an empty table.
            return properties != null ? properties.length : 0;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int column) {
            // Only indexes 0 and 1 are valid; any other index throws
            // ArrayIndexOutOfBoundsException.
            return COLUMN_NAMES[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A row index beyond the array and a null array entry both render as an empty row
            // rather than failing.
            if (properties != null && rowIndex < properties.length) {
                InsightProperty p = properties[rowIndex];

                if (p == null) {
                    return null;
                }

                // Every column index other than 0 returns the value.
                switch (columnIndex) {
                case 0:
                    return p.key;
                default:
                    return p.value;
                }
            } else {
                return null;
            }
        }

        public void setProperties(InsightProperty[] properties) {
            // The caller's array is kept without copying; changes made to it later show only on
            // the next repaint, since no event is fired for them.
            this.properties = properties;
            fireTableDataChanged();
        }
    }
}
