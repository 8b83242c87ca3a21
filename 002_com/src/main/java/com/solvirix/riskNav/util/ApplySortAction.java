package com.solvirix.riskNav.util;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.AbstractAction;

final class ApplySortAction extends AbstractAction {

	final WeakReference<Portfolio> dbRef;	// weak, so the portfolio can be garbage collected

	ApplySortAction(String actionName, WeakReference<Portfolio> dbRef) {
		super(actionName);
		this.dbRef = dbRef;
	}

	@Override
	public boolean isEnabled() {
		// Always enabled; the run checks for the portfolio, the context and the pivot table.
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Portfolio riskNavDb = dbRef.get();
		if (riskNavDb == null)
			return;
		RiskNavContext ctx = riskNavDb.getContext();
		PivotTable modelWrapper = riskNavDb.getPivotTable();
		if (ctx != null && modelWrapper != null) {
			// Takes the positions of the pivot table's selected rows, then removes them through the
			// OLAP model.
			List<ComboTuple> selectedPositions = PivotSortUtils.getSelectedPositions(ctx.getAccountModel()
					.getTabCategory(), modelWrapper);
			Messages.removePositions(ctx.getOlapModel(), selectedPositions);
		}
	}

}
