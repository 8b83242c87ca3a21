/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellColorProvider, gives the text colour of the cells of a measure. */
package com.solvirix.pivot.view;

import java.awt.Color;

public interface CellColorProvider {

	/**
	 * @param measure unique name of the measure of the cell's column
	 * @param customColor the colour the grid would use (0 for none)
	 * @return the colour, null to keep the default
	 */
	Color getCellColor(String measure, int customColor);
}
