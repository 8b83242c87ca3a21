package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches to asset-type sizing, but only highlights the update button instead of rebuilding the
 * report.
 */
class AssetTypeAction extends AbstractAction {
	final MarginSensControlPanel mainPanel;

	AssetTypeAction(MarginSensControlPanel p0, String name) {
		super(name);
		mainPanel = p0;
	}

	@Override public void actionPerformed(final ActionEvent e) {
		MarginSensControlPanel.infoPanelOf(mainPanel).selectAssetTypeMode();
		MarginSensControlPanel.setRequestTypeOf(mainPanel, OnDemandMarginSensControlPanel.RequestType.AssetType);
		MarginSensControlPanel.requestOf(mainPanel).initialize();
		MarginSensControlPanel.clearRequestOf(mainPanel);
		// The button is highlighted only with a pending message or while busy; otherwise nothing
		// prompts an update.
		if (MainView.pendingMessage() != null || MarginSensControlPanel.isBusyOf(mainPanel)) {
			MarginSensControlPanel.updateButtonOf(mainPanel).highlight();
		}
	}
}
