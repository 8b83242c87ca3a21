/*
 * Renders a scenario portfolio member as an HTML label: a bold custom- or market-scenario title
 * followed by a coloured status in parentheses. The member name is resolved through
 * UdfArgumentParser.getPortfolio. Unresolved names show a purple loading status, frozen portfolios
 * a red snapshot status, and all others a green live-update status.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;

import ji18n.RiskNavLanguage;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class ScenarioMemberFormatter implements MemberFormatter {
	private static final String customScenarioLabel = RiskNavLanguage.getInstance().translate("RiskNav.CustomScenario");
	private static final String marketScenarioLabel = RiskNavLanguage.getInstance().translate("RiskNav.MarketScenario");
	private static final String snapshotLabel = RiskNavLanguage.getInstance().translate("RiskNav.snapshot");
	private static final String liveUpdateLabel = RiskNavLanguage.getInstance().translate("RiskNav.liveUpdate");
	private static final String loadingLabel = RiskNavLanguage.getInstance().translate("RiskNav.loading");

	private static final String purpleColor = "#cc99ff;";
	private static final String positiveColor = "#009900;";
	private static final String negativeColor = "#cc0000;";
	/**
	 * Filled in the order title, colour, status.
	 */
	private static final String labelFormat = "<html><b>%s</b> <FONT color='%s'>(%s)</FONT></html>";

	@Override
	public String formatMember(Member member) {
		int[] flags = BaseReplacement.getFlags();
		String name = member.getName();

		Portfolio scenario = UdfArgumentParser.getPortfolio(name);
		if (flags == null || scenario == null) {
			// While the portfolio is unknown, the title is inferred from the name's Regular OSA
			// prefix. Once it is resolved, OsaType.isOsaPortfolioName on the portfolio's own name
			// decides instead.
			String prefixMsg = name.startsWith(OsaType.Regular.getPrefix()) ? customScenarioLabel : marketScenarioLabel;
			return String.format(labelFormat, prefixMsg, purpleColor, loadingLabel);
		}

		String prefixMsg = OsaType.isOsaPortfolioName(scenario.getName()) ? customScenarioLabel : marketScenarioLabel;
		return scenario.isFrozen() ? String.format(labelFormat, prefixMsg, negativeColor, snapshotLabel)
				: String.format(labelFormat, prefixMsg, positiveColor, liveUpdateLabel);
	}

}
