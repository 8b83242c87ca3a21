/*
 * Applies each published report state to the margin sensitivity panel on the event dispatch
 * thread. It sets the loading flag, resets the panel, enables or disables controls, and updates
 * the status view and the missing-items tooltip, then repaints. When the panel has no data loaded,
 * the sensitivity view is reset as well.
 */
package com.solvirix.riskNav.view.main;

import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import com.solvirix.riskNav.util.RiskNavTooltips;

class ReportStateHandler implements ReportStateListener {
	/**
	 * Checks the assertion status of MarginSensPanel, not of this class, so both are
	 * switched on and off together.
	 */
	static final boolean assertionsDisabled = !MarginSensPanel.class.desiredAssertionStatus();
	final MarginSensPanel mainPanel;
	ReportStateHandler(MarginSensPanel p0) {
		super();
		mainPanel = p0;
	}
	
	@Override public void onStateChanged(final ReportState state) {
		boolean _dataLoaded;
		if (!assertionsDisabled) {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new AssertionError();
			}
		}
		_dataLoaded = mainPanel.isDataLoaded();
		// Loading is raised only for a dirty state on loaded data; applyStatus lowers it again
		// later in this same call.
		MarginSensPanel.setLoadingOf(mainPanel, _dataLoaded && state.isDirty());
		MarginSensPanel.resetOf(mainPanel);
		// showAll feeds _isNew, showSelected feeds _running, and filterText feeds _errMsg.
		applyState(state.isShowAll(), state.isShowSelected(), state.getFilterText(), state.getItems());
		if (!_dataLoaded) {
			MarginSensPanel.sensitivityViewOf(mainPanel).reset();
		}
	}

	private void applyState(final boolean _isNew, final boolean _running, final String _errMsg, final List<String> allItems) {
		MarginSensPanel.infoPanelOf(mainPanel).setVisible(true);
		// When showAll is true, the radios, update button and info panel are disabled, the size
		// combo and status panel are enabled, and the panel becomes read-only; false reverses each
		// of these.
		setControlsEnabled(!_isNew);
		setPanelEnabled(_isNew);
		applyStatus(_running, _errMsg); // updates status panel
		MarginSensPanel.setReadOnlyOf(mainPanel, _isNew);
		// The status label shows only when there are items, and its tooltip lists them.
		if (allItems.isEmpty()) {
			MarginSensPanel.statusLabelOf(mainPanel).setVisible(false);
		} else {
			MarginSensPanel.statusLabelOf(mainPanel).setVisible(true);
			RiskNavTooltips.setMissingConidList(MarginSensPanel.statusLabelOf(mainPanel), allItems);
		}
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	private void applyStatus(final boolean _running, final String _errMsg) {
		MarginSensPanel.sensitivityViewOf(mainPanel).setStatus(_running, _errMsg); // updates status panel
		if (MarginSensPanel.hasPendingOf(mainPanel)) {
			MarginSensPanel.resetOf(mainPanel);
		}
		MarginSensPanel.setLoadingOf(mainPanel, false);
	}

	private void setControlsEnabled(final boolean enabled) {
		final JRadioButton[] radios = MarginSensPanel.radioButtonsOf(mainPanel);
		for (final JRadioButton radio : radios) {
			radio.setEnabled(enabled);
		}
		MarginSensPanel.updateButtonOf(mainPanel).setEnabled(enabled);
		MarginSensPanel.infoPanelOf(mainPanel).setEnabled(enabled);
	}

	private void setPanelEnabled(final boolean enabled) {
		MarginSensPanel.sizeComboOf(mainPanel).setEnabled(enabled);
		MarginSensPanel.statusPanelOf(mainPanel).setVisible(enabled);
	}
}
