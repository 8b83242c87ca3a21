/*
 * Applies the scenario panel's changes while marking it as updating; the finally block clears the
 * mark even if applying throws, and the window stays open.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that applies the panel's changes.
 *
  */
class RunAction2 extends AbstractAction {
final BetaScenarioPanel owner;

RunAction2( BetaScenarioPanel bsp, String s) {
	super( s);
	owner = bsp;
}

@Override
public void actionPerformed( ActionEvent e) {
	try {
        BetaScenarioPanel.setUpdating( owner, true);
		BetaScenarioPanel.applyChanges( owner);
	} finally {
        BetaScenarioPanel.setUpdating( owner, false);
	}
}
}
