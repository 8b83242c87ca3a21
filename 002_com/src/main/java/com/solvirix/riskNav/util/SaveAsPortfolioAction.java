/*
 * Swing action that calls the frame's save-as-portfolio operation, holding the frame by a strong
 * reference.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SaveAsPortfolioAction extends AbstractAction {

	final RiskNavFrame	app;

	SaveAsPortfolioAction(RiskNavFrame app) {
		this.app = app;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		app.getFrameAccess().doSaveAsPortfolio();
	}

}
