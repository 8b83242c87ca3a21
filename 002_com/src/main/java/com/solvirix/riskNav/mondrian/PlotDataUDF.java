package com.solvirix.riskNav.mondrian;

/**
 * Plot data of the user-defined functions.
 */
final class PlotDataUDF {

	private PlotDataUDF() {
	}

	/**
	 * Two directions, Up and Down.
	 */
	enum UpOrDown {
		Up, Down
	}
}
