package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.FeatureFlags;

import java.util.EnumSet;
import java.util.Set;

/**
 * The measures the feature flags take out of the measure menus: stored reports drop them, and a
 * report reset to the defaults takes back those that are defaults again.
 */
final class HiddenMeasures {

	private HiddenMeasures() {
	}

	/**
	 * Built anew on each call, so flag changes show at once and callers may change the returned
	 * set.
	 */
	static Set<RiskMeasure> getHiddenMeasures() {
		EnumSet<RiskMeasure> hidden = EnumSet.noneOf(RiskMeasure.class);
		if (FeatureFlags.isTradeHidden()) {
			hidden.add(RiskMeasure.Trade);
		}
		if (!FeatureFlags.longNameMenuEnabled) {
			hidden.add(RiskMeasure.LongName);
			hidden.add(RiskMeasure.Currency);
		}
		// A measure hidden twice stays in the set once.
		for (RiskMeasure m : RiskMeasure.values()) {
			if ((m.getGroup() == RiskMeasure.Group.BETA && !FeatureFlags.isBetaRiskEnabled())
					|| (m.getGroup() == RiskMeasure.Group.PLOT_DATA && !FeatureFlags.isPlotDataEnabled())) {
				hidden.add(m);
			}
		}
		return hidden;
	}
}
