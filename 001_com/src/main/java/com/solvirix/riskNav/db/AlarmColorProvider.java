/*
 * Supplies the alarm color for a cell whose risk measure is alarmed for this portfolio's id,
 * reading the portfolio's alarm context afresh on each call.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.view.CellColorProvider;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;

/** Colors cells associated with alarm measures. */
class AlarmColorProvider implements CellColorProvider {

	private final Portfolio context;

	public AlarmColorProvider(Portfolio context) {
		this.context = context;
	}

	/**
	 * The axis argument is not used; sub is resolved through RiskMeasure.getRiskMeasure.
	 */
	public Color getColor(String sub, int axis) {
		AlarmContext alarm = context.getAlarmContext();
		if (alarm != null && alarm.isAlarmed(context.getPortfolioId(), RiskMeasure.getRiskMeasure(sub))) {
			return RiskNavConstants.ALARM_COLOR;
		}
		// Null means no alarm color: either the portfolio has no alarm context or the measure is
		// not alarmed.
		return null;
	}

}
