/*
 * Portfolio listener that mirrors OSA portfolio suspension on a CustomScenarioPanel. A resumed
 * event clears the panel's custom toggle state and a suspended event sets it; both enable the
 * toggle if it exists and lay the panel out again.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

/**
 * PF listener that updates the custom toggle when the OSA-PF is suspended or resumed.
 */
class OsaSuspendListener implements PortfolioListenerIf {
	final CustomScenarioPanel owner;

	OsaSuspendListener(final CustomScenarioPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onPortfolioEvents(final Portfolio s, final Set<PoEvent> events) {

		// Unregisters itself once the real portfolio closes, but still handles the rest of this
		// same batch.
		if (PoEvent.isRealPfClosed(s, events)) {
			s.removeListener(this);
		}

		if (events.contains(PoEvent.OSA_PF_RESUMED)) {
			CustomScenarioPanel.setCustomToggleState(owner, false);
			if (CustomScenarioPanel.getCustomToggleOf(owner) != null) {
				CustomScenarioPanel.getCustomToggleOf(owner).setEnabled(true);
			}
			owner.revalidate();
			owner.repaint();
		}

		// If one batch holds both events, the suspended branch runs last, so its state wins.
		if (events.contains(PoEvent.OSA_PF_SUSPENDED)) {
			CustomScenarioPanel.setCustomToggleState(owner, true);
			if (CustomScenarioPanel.getCustomToggleOf(owner) != null) {
				CustomScenarioPanel.getCustomToggleOf(owner).setEnabled(true);
			}
			owner.revalidate();
			owner.repaint();
		}
	}
}
