/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellColorProvider, gives the text colour of the cells of a measure. */
package com.solvirix.pivot.view;

import java.awt.Color;

public interface CellColorProvider {

	/**
	 * @param measure unique name of the measure of the cell's column
	 * @param axis 0 for the data cells (the column axis's measure)
	 * @return the colour, null to keep the default
	 */
	Color getColor(String measure, int axis);
}
