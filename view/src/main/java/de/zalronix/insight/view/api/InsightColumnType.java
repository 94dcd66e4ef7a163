/*
 * Lists the five kinds of column a message table can show, each carrying its default header text.
 */
package de.zalronix.insight.view.api;

public enum InsightColumnType {
    DATE("Date"), LOGGER("Loggername"), EXECUTIONID("ExecutionID"), COMPONENT("Component"), MESSAGE("Message");

    private String columnName;

    private InsightColumnType(String columnName) {
        this.columnName = columnName;
    }

    public String columnName() {
        return columnName;
    }

}
