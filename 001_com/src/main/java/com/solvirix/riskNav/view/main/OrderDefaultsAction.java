/*
 * Switches the margin sensitivity panel to order-default requests: it puts the info panel in
 * default mode, re-initializes and clears the request, and updates the report at once.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OrderDefaultsAction extends AbstractAction {
	final MarginSensPanel mainPanel;
	OrderDefaultsAction(MarginSensPanel p02, String name) {
		super(name);
		mainPanel = p02;
	}

	@Override public void actionPerformed(final ActionEvent e) {
		MarginSensPanel.infoPanelOf(mainPanel).selectDefaultMode();
		MarginSensPanel.setRequestTypeOf(mainPanel, OnDemandMarginSensControlPanel.RequestType.OrderDefaults);
		MarginSensPanel.requestOf(mainPanel).initialize();
		MarginSensPanel.clearRequestOf(mainPanel);
		mainPanel.updateReport();
	}
}
