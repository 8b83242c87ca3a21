/*
 * Pushes an axis sort order into the OLAP model of the portfolio's context, then refreshes that
 * model.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.AxisModelIf.OS;
import com.solvirix.pivot.model.AxisSortHandler;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;

/**
 * Applies the sorting of an axis to the current OLAP model.
 */
public
class AxisModelUpdater implements AxisSortHandler{

	private Portfolio database;

	public AxisModelUpdater( Portfolio database) {
		this.database = database;
	}

	public void applyAxisOs( String caption, OS os) {
		// The context and model are looked up again on each call, so the current model is the one
		// updated. If either is null, the sort is dropped without notice.
		RiskNavContext holder = this.database.getContext();
		if( holder == null) {
			return;
		}
		OlapModel model = holder.getOlapModel();
		if( model == null) {
			return;
		}
		model.getReport().setAxisDefinition( caption, os);

		// The axis definition must be set before the refresh, so that the refresh sees the new
		// order.
		model.refresh();
	}

}
