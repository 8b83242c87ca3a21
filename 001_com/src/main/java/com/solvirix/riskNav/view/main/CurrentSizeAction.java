package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Same steps as OrderDefaultsAction with the CurrentSize request type; the report is rebuilt at
 * once.
 */
class CurrentSizeAction extends AbstractAction {
	final MarginSensControlPanel mainPanel;
	CurrentSizeAction(MarginSensControlPanel p02, String name) {
		super(name);
		mainPanel = p02;

	}

	@Override public void actionPerformed(final ActionEvent e) {
		MarginSensControlPanel.infoPanelOf(mainPanel).selectDefaultMode();
		MarginSensControlPanel.setRequestTypeOf(mainPanel, OnDemandMarginSensControlPanel.RequestType.CurrentSize);
		MarginSensControlPanel.requestOf(mainPanel).initialize();
		MarginSensControlPanel.clearRequestOf(mainPanel);
		mainPanel.updateReport();
	}
}
