/*
 * Callback giving a label per index and toggling label visibility.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

public interface TpsDisplayCallback {
	String getLabel(int idx);
	
	void setLabelsVisible(boolean visible);
}
