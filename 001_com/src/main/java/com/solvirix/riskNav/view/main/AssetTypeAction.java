/*
 * Switches the margin sensitivity panel to asset-type requests: the info panel enters asset-type
 * mode, and the request is re-initialized and cleared.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AssetTypeAction extends AbstractAction {
	final MarginSensPanel mainPanel;

	AssetTypeAction(MarginSensPanel p0, String name) {
		super(name);
		mainPanel = p0;
	}

	@Override public void actionPerformed(final ActionEvent e) {
		MarginSensPanel.infoPanelOf(mainPanel).selectAssetTypeMode();
		MarginSensPanel.setRequestTypeOf(mainPanel, OnDemandMarginSensControlPanel.RequestType.AssetType);
		MarginSensPanel.requestOf(mainPanel).initialize();
		MarginSensPanel.clearRequestOf(mainPanel);
		// No report update runs here. The update button is only highlighted, and only while a
		// message is pending or the panel is busy.
		if (MainView.pendingMessage() != null || MarginSensPanel.isBusyOf(mainPanel)) {
			MarginSensPanel.updateButtonOf(mainPanel).highlight();
		}
	}
}
