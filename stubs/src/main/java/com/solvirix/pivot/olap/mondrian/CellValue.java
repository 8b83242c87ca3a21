/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellValue, a grid value with a display text. */
package com.solvirix.pivot.olap.mondrian;

public interface CellValue {

	String getDisplayText();
}
