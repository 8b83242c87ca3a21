package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.PopupMenuAdapter;

import javax.swing.event.PopupMenuEvent;

/**
 * Refreshes the caption of the menu when its popup is about to be shown.
 */
class OnPopupShowAdapter extends PopupMenuAdapter {
	final RiskMeasureMenu target;

	OnPopupShowAdapter(RiskMeasureMenu m) {

		target = m;
	}


	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

		// Refreshes the caption just before the popup appears, so the menu text is current when
		// shown.
		target.refreshCaption();
	}
}
