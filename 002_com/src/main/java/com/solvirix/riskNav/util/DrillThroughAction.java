/*
 * Swing action that starts a drill-through on the pivot cell under the mouse pointer, holding both
 * the portfolio and the root pane weakly.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JRootPane;

final class DrillThroughAction extends AbstractAction {

	final WeakReference<Portfolio> dbRef;	// weak, so the portfolio can be garbage collected
	final WeakReference<JRootPane> paneRef;	// weak, so the UI can be garbage collected

	DrillThroughAction(String actionName, WeakReference<Portfolio> dbRef, WeakReference<JRootPane> paneRef) {
		super(actionName);
		this.dbRef = dbRef;
		this.paneRef = paneRef;
	}

	@Override
	public boolean isEnabled() {
		// Always enabled; any check happens at click time.
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Portfolio riskNavDb = dbRef.get();
		JRootPane rootPane = paneRef.get();
		// If either referent has been collected nothing happens; the cell is found later from the
		// current pointer position.
		if ((riskNavDb != null) && (rootPane != null))
			PivotDrillUtils.handleDrillThroughClick(rootPane, riskNavDb);
	}

}
