package com.solvirix.riskNav;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards action events to the owning session. */
class RiskNavActionListener implements ActionListener {
	final RiskNavFrame owner;
	/** @param owner The session that handles the action events. */
	RiskNavActionListener(RiskNavFrame owner) {
		this.owner = owner;
	}
	/** {@inheritDoc} Delegates to {@link RiskNavFrame#markPositionEdited()}. */
	@Override public void actionPerformed(ActionEvent e) {
		// The event itself is ignored; every action triggers the same handling.
		owner.markPositionEdited();
	}
}
