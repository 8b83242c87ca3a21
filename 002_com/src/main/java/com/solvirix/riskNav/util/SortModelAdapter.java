package com.solvirix.riskNav.util;

import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.SortListener;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;

/**
 * Forwards sort requests of the pivot view to the risk nav OLAP model.
 */
public class SortModelAdapter implements SortListener {

	private Portfolio riskNavDb;

	/**
	 * Initialise.
	 *
	 * @param riskNavDb risk nav db
	 */
	public SortModelAdapter(Portfolio riskNavDb) {
		this.riskNavDb = riskNavDb;
	}

	/**
	 * Apply the sort operation in the respective risk nav model.
	 *
	 * @param plainName may be <tt>null</tt>
	 * @param axis host
	 */
	@Override
	public void applySort(String plainName, AxisModelIf.OS axis) {
		// Sorting is skipped quietly when there is no context or OLAP model yet.
		RiskNavContext ctx = riskNavDb.getContext();
		if (ctx == null)
			return;
		OlapModel olapModel = ctx.getOlapModel();
		if (olapModel == null)
			return;
		olapModel.getReport().setAxisDefinition(plainName, axis);
		// The model is updated after sorting so the pivot view shows the new order.
		olapModel.update();
	}

}
