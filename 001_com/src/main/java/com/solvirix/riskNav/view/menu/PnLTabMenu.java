package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;

/**
 * Measure menu that is visible only for reports in the PnL tab category.
 */
final class PnLTabMenu extends MeasureCheckMenu {
	PnLTabMenu(ReportView w, String label, Iterable riskMeasures, List groupedMeasures) {
		super(w, label, riskMeasures, groupedMeasures);
	}
	
	@Override
	protected void updateVisibility(Report r) {

		// Replaces the per-item check, so item visibility isn't updated here and the menu shows
		// only on PnL-category reports.
		setVisible(r != null && r.getTabCategory() == TabCategory.PnL);
	}
	
}
