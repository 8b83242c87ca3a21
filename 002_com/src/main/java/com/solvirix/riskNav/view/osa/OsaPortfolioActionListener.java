/*
 * Handles the OSA panel's action. When the custom toggle is selected, it enables the
 * regular-scenario OSA portfolio of each tab category that has a volatility tab. Otherwise it
 * refreshes each of the session's subscription panels.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.UserMessageException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enables the OSA portfolios of all tabs, or refreshes the panels.
 */
class OsaPortfolioActionListener implements ActionListener {
	final OsaPanel owner;

	OsaPortfolioActionListener(final OsaPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		if (OsaPanel.getCustomToggle(owner).isSelected()) {
			for (TabCategory category : TabCategory.VALUES) {
				OsaPortfolio cSet = OsaPanel.getSession(owner).getTabs().findVolatilityTab(category);
				if (cSet != null) {
					// Categories without a volatility tab are skipped.
					openPortfolio(cSet.getPortfolioKey(OsaType.Regular));
				}
			}
		} else {
			for (OsaSubscriptionModel m : OsaPanel.getSession(owner).getTabs().getPanels()) {
				m.refresh();
			}
		}
	}

	private void openPortfolio(final String pfSymbol) {
		if (pfSymbol != null) {

			try {
				// The portfolio is found by the regular-scenario key plus the session suffix. A
				// missing one, whether returned as null or reported through UserMessageException,
				// is only logged, so the remaining categories are still processed.
				Portfolio portf = Messages.portfolios().findPortfolio(pfSymbol + OsaPanel.getSession(owner).getSuffix(), false);
				if (portf != null) {
					portf.setEnabled(true);
				} else {
					LogWriter.Warn(this, "Missing OSA pf!");
				}
			} catch (UserMessageException e) {
				LogWriter.Warn(this, "Missing OSA pf!");
			}
		}
	}
}
