/*
 * Marks the scenario panel as updating, applies its changes and closes its window; the finally
 * block clears the updating mark even if applying or closing throws.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RecalculateAction extends AbstractAction {
	final BetaScenarioPanel owner;

	RecalculateAction(BetaScenarioPanel bsp, String s) {
		super( s);
		owner = bsp;
	}

	@Override
	public void actionPerformed( ActionEvent e) {
		try {
            BetaScenarioPanel.setUpdating( owner, true);
			BetaScenarioPanel.applyChanges( owner);
			BetaScenarioPanel.closeWindow( owner);
		} finally {
            BetaScenarioPanel.setUpdating( owner, false);
		}
	}
}
