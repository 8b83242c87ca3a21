/*
 * Listens for updates on an OlapModel. When constants exist and both the owner's report and pivot
 * are present, it copies the pivot state into the report, and then it refreshes the report.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.util.UpdateListener;
import com.solvirix.riskNav.util.RiskNavConstants;

/**
 * Pushes the pivot state to the owner's report and refreshes it.
 */
class ReportRefresher implements UpdateListener {
	
	final OlapModel owner;
	
	private ReportRefresher(final OlapModel owner) {
		this.owner = owner;
	}
	
	@Override
	public void onUpdate() {
		final RiskNavConstants[] cids = RiskMeasure.getConstants();
		if (cids != null) {
			if (OlapModel.getReport(owner) == null) {
				return;
			}
			if (owner.getPivot() == null) {
				return;
			}
			try {
				OlapModel.getReport(owner).applyState(owner.getPivot().getState());
			} catch (OlapException e) {
				// A failed applyState is only logged, and the refresh below still runs.
				LogWriter.Error(this, e);
			}
		}
		OlapModel.getReport(owner).refresh();
	}

}
