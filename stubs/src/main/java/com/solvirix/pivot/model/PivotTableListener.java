/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTableListener, told when the user inserts or removes a column from the grid's header menu. */
package com.solvirix.pivot.model;

import java.awt.Point;

public interface PivotTableListener {

	void insertColumn(String measureName, String headerValue, Point location);

	void removeColumn(String measureName, String headerValue, Point location);
}
