/*
 * Swing action, shown under the given name, that sets the owner config panel's frequency to the
 * value fixed at construction whenever it fires.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FrequencyAction extends AbstractAction {
	final BetaScenarioGuiConfig.Frequency	frequency;

	final BetaScenarioConfigPanel owner;

	FrequencyAction(BetaScenarioConfigPanel betaScenarioConfigPanel, String name, BetaScenarioGuiConfig.Frequency frequency) {
		super( name );
		this.owner = betaScenarioConfigPanel;
		this.frequency = frequency;
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		BetaScenarioConfigPanel.setFrequencyOf( owner, frequency);
	}
}
