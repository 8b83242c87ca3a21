/* Stand-in for the pivot-grid library (com.solvirix.pivot): Query, the parts of an MDX query (columns, rows, slicer, cube). */
package com.solvirix.pivot.query;

public class Query {

	private String name;
	private String columns;
	private String rows;
	private String slicer;
	private String columnProperties;
	private String text;
	private boolean nonEmptyColumns;
	private boolean nonEmptyRows;
	private boolean rowsEnabled = true;

	public Query() {
	}

	/** A query given as its whole MDX text. */
	public Query(String text) {
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumns() {
		return columns;
	}

	public void setColumns(String columns) {
		this.columns = columns;
		text = null;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
		text = null;
	}

	public String getSlicer() {
		return slicer;
	}

	public void setSlicer(String slicer) {
		this.slicer = slicer;
		text = null;
	}

	public String getColumnProperties() {
		return columnProperties;
	}

	public void setColumnProperties(String columnProperties) {
		this.columnProperties = columnProperties;
	}

	public boolean isColumnsNonEmpty() {
		return nonEmptyColumns;
	}

	public void setColumnsNonEmpty(boolean b) {
		nonEmptyColumns = b;
	}

	public void setNonEmptyColumns(boolean b) {
		nonEmptyColumns = b;
	}

	public boolean isRowsNonEmpty() {
		return nonEmptyRows;
	}

	public void setRowsNonEmpty(boolean b) {
		nonEmptyRows = b;
	}

	public void setNonEmptyRows(boolean b) {
		nonEmptyRows = b;
	}

	public void setNonEmpty(boolean b) {
		nonEmptyRows = b;
		nonEmptyColumns = b;
	}

	public void setRowsEnabled(boolean b) {
		rowsEnabled = b;
	}

	public String getColumnQuery() {
		return getColumns();
	}

	public void setColumnQuery(String s) {
		setColumns(s);
	}

	public String getColumnSet() {
		return getColumns();
	}

	public void setColumnSet(String s) {
		setColumns(s);
	}

	public void setColumnAxis(String s) {
		setColumns(s);
	}

	public String getRowQuery() {
		return getRows();
	}

	public void setRowQuery(String s) {
		setRows(s);
	}

	public String getRowExpression() {
		return getRows();
	}

	public String getRowSet() {
		return getRows();
	}

	public void setRowSet(String s) {
		setRows(s);
	}

	public void setRowAxis(String s) {
		setRows(s);
	}

	public void setAxis(String s) {
		setRows(s);
	}

	/** Adds a set to the rows: the rows become the union of the former rows and <code>set</code>. */
	public void addRowSet(String set) {
		setRows(rows == null ? set : "Union(" + rows + ", " + set + ")");
	}

	/** Keeps only the rows for which the MDX condition holds. */
	public void setRowFilter(String condition) {
		if (condition != null && rows != null) {
			setRows("Filter(" + rows + ", " + condition + ")");
		}
	}

	public void setMdx(String mdx) {
		text = mdx;
	}

	/** The MDX text, null while the query has neither text nor columns. */
	public String getText() {
		return text != null || columns != null ? toString() : null;
	}

	@Override
	public String toString() {
		return toString(rows);
	}

	/** The MDX with <code>rowSet</code> as its rows; a query given as whole text stays as it is. */
	public String toString(String rowSet) {
		if (text != null) {
			return text;
		}
		StringBuilder sb = new StringBuilder("SELECT ");
		if (nonEmptyColumns) {
			sb.append("NON EMPTY ");
		}
		sb.append("{").append(columns == null ? "" : columns).append("}");
		if (columnProperties != null) {
			sb.append(" DIMENSION PROPERTIES ").append(columnProperties);
		}
		sb.append(" ON COLUMNS");
		if (rowSet != null && rowsEnabled) {
			sb.append(",\n");
			if (nonEmptyRows) {
				sb.append("NON EMPTY ");
			}
			sb.append("{").append(rowSet).append("} ON ROWS");
		}
		sb.append("\nFROM [").append(name).append("]");
		if (slicer != null) {
			// a member of a hierarchy the axes show stays out of the slicer (MDX takes a hierarchy on one axis only)
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?<=[(,])(\\[[^\\]]+\\])(\\.\\[(?:[^\\]]|\\]\\])*\\])+,?").matcher(slicer);
			StringBuffer where = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(where, sb.indexOf(m.group(1) + ".") < 0 ? java.util.regex.Matcher.quoteReplacement(m.group()) : "");
			}
			String tuple = m.appendTail(where).toString().replace(",)", ")");
			if (!tuple.equals("()")) {
				sb.append("\nWHERE ").append(tuple);
			}
		}
		return sb.toString();
	}
}
