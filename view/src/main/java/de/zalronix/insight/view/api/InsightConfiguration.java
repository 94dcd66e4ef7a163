/*
 * Holds the settings a message table is built from: the ordered columns to show and the date
 * pattern for timestamps. The no-argument constructor lists all five column types in declaration
 * order with their default headers.
 */
package de.zalronix.insight.view.api;

public class InsightConfiguration {

    private InsightColumn[] columns;
    private String datePattern = "dd.MM.yyyy HH:mm:ss,SSS";

    public InsightConfiguration() {
        this(new InsightColumn(InsightColumnType.DATE), new InsightColumn(InsightColumnType.LOGGER), new InsightColumn(InsightColumnType.EXECUTIONID), new InsightColumn(InsightColumnType.COMPONENT),
                new InsightColumn(InsightColumnType.MESSAGE));
    }

    /**
     * The varargs array is stored as passed, not copied, so later changes to it by the caller show
     * up here.
     */
    public InsightConfiguration(InsightColumn... columns) {
        this.columns = columns;
    }

    public InsightConfiguration(String datePattern, InsightColumn... columns) {
        this.datePattern = datePattern;
        this.columns = columns;
    }

    public void setDatePattern(String datePattern) {
        this.datePattern = datePattern;
    }

    public String getDatePattern() {
        return datePattern;
    }

    public void setColumns(InsightColumn... columns) {
        this.columns = columns;
    }

    public InsightColumn[] getColumns() {
        return columns;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getColumnCount() - 1.
     */
    public InsightColumn getColumn(int index) {
        return columns[index];
    }

    public int getColumnCount() {
        return columns.length;
    }

}
