/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotOptions, the layout options of a report's grid that the program stores. */
package com.solvirix.pivot.util;

public class PivotOptions {

	private String columnWidthBase;

	/** How the columns are widened, as stored text; null when not set. */
	public String getColumnWidthBase() {
		return columnWidthBase;
	}

	public void setColumnWidthBase(String base) {
		columnWidthBase = base;
	}
}
