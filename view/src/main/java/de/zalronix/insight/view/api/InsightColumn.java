/*
 * Pairs a column type with the header text shown for it; the one-argument constructor takes the
 * header from the type's own default name.
 */
package de.zalronix.insight.view.api;

public class InsightColumn {

    private final InsightColumnType type;
    private final String columnName;

    public InsightColumn(InsightColumnType type) {
        this(type, type.columnName());
    }

    public InsightColumn(InsightColumnType type, String columnName) {
        this.type = type;
        this.columnName = columnName;
    }

    public InsightColumnType getType() {
        return type;
    }

    public String getColumnName() {
        return columnName;
    }

}
