package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotTableModel;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.DialogFactory;

import java.awt.Point;

import riskenv.Directory;

final class FindColumnAction implements ColumnAction {
	@Override 
	  /**
		 * Offers to remove the column of the measure from the report, unless the visible pivot
		 * table has no more than one column or the measure can not be removed.
	  	 * @param coord position of mouse.
		 * @param measure the RiskMeasure for the column.
		 */
	public boolean evaluate(final RiskNavContext context, final String columnKey, final OlapModel model, final RiskMeasure measure, final Report report, final Point coord) {
		// The pivot table could be null or not visible; only a visible one with a single column stops the removal.
		PivotTable pivot = model.getPivotTable();
		PivotTableModel data =  pivot == null || !pivot.isVisible()? null: pivot.getModel();
		// No table, or a hidden one, counts as having enough columns; only a visible single-column
		// table blocks removal.
		boolean containedValue = data == null || data.getColumnCount() > 1;
		
		if ( !containedValue ) {
			DialogFactory.showError(Directory.getInstance().getIaAdapter().getTopmostWindow(), DialogFactory.message("CannotFindColumnDialogSimple"), new String[0]);
			// True means handled: the user has already seen this dialog, so the caller must not
			// show another.
			return true;
		}
		containedValue =  report.isRemovable(measure);
		
		if ( containedValue ) {
			final boolean ok = Directory.getInstance().getIaAdapter().showPromptRemoveColumn(ColumnMenuActions.stripHtml(columnKey) );
			if ( ok ) {
				// Declining the prompt still returns true; the column is only disabled when the
				// user confirms.
				model.setMeasureEnabled(report, false, measure);
			}
			return true;
		} else {
			DialogFactory.showError(Directory.getInstance().getIaAdapter().getTopmostWindow(), DialogFactory.message("CannotFindColumnDialogSimple"), new String[0]);
			return true;
		}
	}
}
