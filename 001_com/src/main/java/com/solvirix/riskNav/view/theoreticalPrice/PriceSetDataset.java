/*
 * XY dataset that also gives an item's value at an underlying value.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import org.jfree.data.xy.XYDataset;

public interface PriceSetDataset extends XYDataset {
	Number getValueAt(int itemIndex, double atUnderVal);
}
