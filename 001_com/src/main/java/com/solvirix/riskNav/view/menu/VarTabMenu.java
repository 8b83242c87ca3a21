package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Measure menu that is visible only for reports in the VaR tab category.
 */
final class VarTabMenu extends MeasureCheckMenu {

	VarTabMenu(ReportView w, String label, Iterable riskMeasures) {
		super(w, label, riskMeasures);
	}
	
	@Override
	protected void updateVisibility(Report r) {

		// Replaces the per-item check, so item visibility isn't updated here; the menu shows only
		// for the VaR category.
		setVisible(r != null && r.getTabCategory() == TabCategory.VAR);
	}
	
}
