/*
 * On each mouse click, has the object returned by the owner panel's getMethodChooser log its
 * calculation errors.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DelegatingClickListener extends MouseAdapter {
	final BetaCalculationPanel owner;

	DelegatingClickListener(BetaCalculationPanel bcp) {
		owner = bcp;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		BetaCalculationPanel.getMethodChooser( owner).logErrors();
	}
}
