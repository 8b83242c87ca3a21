package com.solvirix.riskNav.db;

import com.solvirix.pivot.view.CellColorProvider;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;

/**
 * Provides alarm cell coloring
 */
class AlarmColorProvider implements CellColorProvider {
	/** The object we exist in context of. */
	private final Portfolio context;

	/** Create new color provider. */
	public AlarmColorProvider(Portfolio context) {
		this.context = context;
	}

	/**
	 * Look up cell color.
	 */
	@Override
	public Color getCellColor(String key, int customColor) {
		// Without an alarm model no cell is colored.
		AlarmContext model = context.getAlarmModel();
		RiskMeasure measure;
		if (model != null) {
			measure = RiskMeasure.getRiskMeasure(key);
			// The measure may be null when the key matches no risk measure; isTriggered receives
			// it as is.
			if (model.isTriggered(context.getCategory(), measure)) {
				return RiskNavConstants.colorLightSalmon;
			}
		}
		// Null leaves the table's own color in place.
		return null;
	}
}
