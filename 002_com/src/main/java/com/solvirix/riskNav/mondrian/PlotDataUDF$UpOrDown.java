package com.solvirix.riskNav.mondrian;

/**
 * Two directions, Up and Down.
 */
enum PlotDataUDF$UpOrDown {
	Up, Down
}
