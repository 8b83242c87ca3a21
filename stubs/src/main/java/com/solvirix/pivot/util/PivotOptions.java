/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotOptions, the layout options of a report's grid that the program stores. */
package com.solvirix.pivot.util;

public class PivotOptions {

	/** The grid's columns are not widened until a report's stored options say so. */
	private String columnWidthBase = "0";

	/** How the columns are widened, as stored text. */
	public String getColumnWidthBase() {
		return columnWidthBase;
	}

	public void setColumnWidthBase(String base) {
		columnWidthBase = base;
	}
}
