package de.zalronix.insight.view.panel.table;

import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.view.api.InsightColumn;
import de.zalronix.insight.view.api.InsightConfiguration;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * TableModel for InsightMessages with certain configurable columns
 * determined by an InsightConfiguration.<br />
 * Values are converted for display, e.g. timestamps are formatted to Strings
 * using the configured date pattern.
 */
public class InsightMessageTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private List<InsightMessage> messages;
	private final InsightConfiguration configuration;

	/**
	 * Create a new InsightMessageTableModel with a given columnconfiguration.
	 * 
	 * @param configuration
	 *            configuration to work with.
	 */
	public InsightMessageTableModel(final InsightConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public String getColumnName(final int column) {
		return configuration.getColumn(column).getColumnName();
	}

	@Override
	public int getColumnCount() {
		return configuration.getColumnCount();
	}

	@Override
	public int getRowCount() {
		// Before any messages are set, the table is empty.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		// A null list or a row index past the end returns null instead of throwing, so the cell
		// shows empty.
		if (messages != null && messages.size() > rowIndex) {
			final InsightMessage message = messages.get(rowIndex);
			final InsightColumn column = configuration.getColumn(columnIndex);
			switch (column.getType()) {
			case DATE:
				return DateFormatUtils.format(message.getTimestamp(),
						configuration.getDatePattern());
			case LOGGER:
				return message.getLoggerName();
			case EXECUTIONID:
				return message.getExecutionId();
			case COMPONENT:
				return message.getComponent();
			default:
				// Any column type not listed above shows the message text.
				return message.getMessage();

			}
		}
		return null;
	}

	/**
	 * Set messages to be shown. Triggers updating the underlying TableModel.
	 * 
	 * @param messages
	 *            log messages ({@code null} shows an empty table).
	 */
	public void setMessages(final List<InsightMessage> messages) {
		// The list is kept by reference, not copied. Later changes to it fire no event, so call
		// this method again after changing it.
		this.messages = messages;
		fireTableDataChanged();
	}

}
