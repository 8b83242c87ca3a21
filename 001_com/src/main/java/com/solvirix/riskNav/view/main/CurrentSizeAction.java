/*
 * Switches the margin sensitivity panel to current-size requests: default info mode, a fresh
 * cleared request, then an immediate report update.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CurrentSizeAction extends AbstractAction {
	final MarginSensPanel mainPanel;
	CurrentSizeAction(MarginSensPanel p02, String name) {
		super(name);
		mainPanel = p02;

	}

	@Override public void actionPerformed(final ActionEvent e) {
		MarginSensPanel.infoPanelOf(mainPanel).selectDefaultMode();
		MarginSensPanel.setRequestTypeOf(mainPanel, OnDemandMarginSensControlPanel.RequestType.CurrentSize);
		MarginSensPanel.requestOf(mainPanel).initialize();
		MarginSensPanel.clearRequestOf(mainPanel);
		// Unlike the asset-type action, this action rebuilds the report at once.
		mainPanel.updateReport();
	}
}
