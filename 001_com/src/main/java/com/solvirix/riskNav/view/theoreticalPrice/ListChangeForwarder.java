/*
 * Watches a Swing list model. On any addition, removal or content change, it asks the legend panel
 * to refresh its count label, whatever the event carries.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ListChangeForwarder implements ListDataListener {
	final PlotLegendPanel				panel;
	
	ListChangeForwarder(PlotLegendPanel _panel) {
		panel = _panel;
	}
	
	@Override public void intervalRemoved(ListDataEvent e) {
		panel.updateCountLabel();
	}

	@Override public void intervalAdded(ListDataEvent e) {
		panel.updateCountLabel();
	}

	@Override public void contentsChanged(ListDataEvent e) {
		panel.updateCountLabel();
	}
}
