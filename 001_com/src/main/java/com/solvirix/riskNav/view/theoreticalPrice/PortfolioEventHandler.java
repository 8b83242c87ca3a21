/*
 * Handles portfolio event batches for a legend panel. A really closed portfolio drops this
 * listener. Reset, resolve, or position-removal events refresh the count label, and OSA creation
 * or closing refreshes the regular label.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;

import java.util.Set;

class PortfolioEventHandler implements PortfolioListenerIf {
	final PlotLegendPanel				panel;

	PortfolioEventHandler(PlotLegendPanel _panel) {
		panel = _panel;
	}

	
	@Override
	public void onPortfolioEvents(Portfolio po, Set<PoEvent> poEvents) {
		boolean hasCalcs;
		if (PoEvent.isRealPfClosed(po, poEvents)) {
			// Unregistering does not stop this batch from still updating the panel below.
			po.removeListener(this);
		}

		hasCalcs = PoEvent.containsAtLeastOneElement(poEvents, 
				PoEvent.RESETED, 
				PoEvent.RESOLVING,
				PoEvent.RESOLV_FAILED, PoEvent.RESOLVED,
				PoEvent.POSITION_REMOVED);
		if (hasCalcs) {
			panel.updateCountLabel();
		}

		hasCalcs = PoEvent.containsAtLeastOneElement(poEvents, 
				PoEvent.OSA_CLOSED, PoEvent.OSA_CREATED);
		if (hasCalcs) {
			PlotLegendPanel.updateRegularLabel(panel, po);
		}
	}
}
