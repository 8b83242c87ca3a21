package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.RiskNavContext;

import java.awt.Point;

interface ColumnAction {
	/**
	 * Carries out the action on the column of the measure.
	 * @return true if the action was handled.
	 */
	  public boolean evaluate(final RiskNavContext context, final String columnKey, final OlapModel model, final RiskMeasure measure, final Report report, final Point coord); 

}
