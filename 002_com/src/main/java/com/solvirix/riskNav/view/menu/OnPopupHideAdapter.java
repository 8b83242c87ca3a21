package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.PopupMenuAdapter;

import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

/**
 * Resets the selection context of the menu after its popup is hidden.
 */
class OnPopupHideAdapter extends PopupMenuAdapter {

	final ReportPopupMenu owner;

	OnPopupHideAdapter(ReportPopupMenu tag) {

		owner = tag;
	}

	@Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

		// The stamp is read now, at hide time. The reset runs later on the event queue, after the
		// popup's pending item actions.
		long magic = ReportPopupMenu.getLastStamp(owner);
		SwingUtilities.invokeLater(() -> updateSelection(magic));
	}


	/*
	 * Resets the selection context with the stamp taken when the popup was hidden.
	 */
	private void updateSelection(long stamp) {
		MenuSelection act = ReportPopupMenu.getSelectionContext(owner);

		act.reset(stamp);
	}
}
