/*
 * Formats a portfolio member as an HTML label that pairs a scenario kind with a coloured status.
 * While the session finds no portfolio by the member's name, the status reads as loading and the
 * kind is guessed from the name. Once found, the kind follows whether the portfolio is historical
 * and the status whether its root is a snapshot.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.Messages;

import ji18n.RiskNavLanguage;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class ScenarioMemberFormatter implements MemberFormatter {
	/**
	 * The placeholders take the bold scenario label, the font colour and the bracketed status, in
	 * that order.
	 */
	private static final String LABEL_FORMAT = "<html><b>%s</b> <FONT color='%s'>(%s)</FONT></html>";
	private static final String CUSTOM_SCENARIO_LABEL = RiskNavLanguage.getInstance().translate("RiskNav.CustomScenario");
	private static final String MARKET_SCENARIO_LABEL = RiskNavLanguage.getInstance().translate("RiskNav.MarketScenario");
	private static final String SNAPSHOT_LABEL = RiskNavLanguage.getInstance().translate("RiskNav.snapshot");
	private static final String LIVE_UPDATE_LABEL = RiskNavLanguage.getInstance().translate("RiskNav.liveUpdate");
	private static final String LOADING_LABEL = RiskNavLanguage.getInstance().translate("RiskNav.loading");

	private static final String SNAPSHOT_COLOR = "#cc0000;";
	private static final String LIVE_COLOR = "#009900;";
	private static final String LOADING_COLOR = "#cc99ff;";

	/** @see mondrian.spi.MemberFormatter#formatMember(Member) */
	public String formatMember(Member m) {

		final String scenarioLabel;
		final String name = m.getName();

		Portfolio portfolio = null;
		try {
			// A lookup error is logged and then handled like a missing portfolio, so the member
			// shows the loading label.
			portfolio = Messages.getCurrentSession().findPosition(name, false);
		} catch (UserMessageException e1) {
			LogWriter.Error(this, e1);
		}

		// Not loaded yet: the label is derived from the member name
		if (portfolio == null) {
			// Names starting with the Regular prefix count as custom scenarios, any other name as
			// a market scenario.
			if (name.startsWith(OsaType.Regular.getPrefix())) {
				scenarioLabel = CUSTOM_SCENARIO_LABEL;
			} else {
				scenarioLabel = MARKET_SCENARIO_LABEL;
			}

			return String.format(LABEL_FORMAT, scenarioLabel, LOADING_COLOR, LOADING_LABEL);
		}

		if (portfolio.isHistorical()) {
			scenarioLabel = CUSTOM_SCENARIO_LABEL;
		} else {
			scenarioLabel = MARKET_SCENARIO_LABEL;
		}

		final String snapshotColor;
		final String snapshotLabel;

		if (portfolio.getRoot().isSnapshot()) {
			snapshotColor = SNAPSHOT_COLOR;
			snapshotLabel = SNAPSHOT_LABEL;
		} else {
			snapshotColor = LIVE_COLOR;
			snapshotLabel = LIVE_UPDATE_LABEL;
		}

		return String.format(LABEL_FORMAT, scenarioLabel, snapshotColor, snapshotLabel);
	}
}
