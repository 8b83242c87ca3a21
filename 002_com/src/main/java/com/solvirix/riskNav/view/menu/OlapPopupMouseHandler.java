package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.PivotTable;
import com.solvirix.riskNav.view.analysis.PopupMouseAdapter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Resolves the target of a popup request and prepares the context of the
 * {@link ReportPopupMenu} instance to which this adapter is attached.
 */
class OlapPopupMouseHandler extends PopupMouseAdapter {
	final ReportPopupMenu owner;
	OlapPopupMouseHandler(ReportPopupMenu mx, JPopupMenu nm) {

		super(nm);
		owner = mx;
	}


	@Override
    protected boolean shouldShowPopup(MouseEvent e) {

		// The active index is reset before each popup request, even when no popup is shown.
		ReportPopupMenu.setHeaderColumn(owner, -1);

		// Identify the target of the event.
		MenuTarget entry = ReportPopupMenu.resolveHeaderTarget(owner, e);

		// No target under the mouse means no popup.
		if(entry == null) {
			return false;
		}
		else {
			ReportPopupMenu.applyTarget(owner, entry);		// Fit the menu items to the target.
		}

		try {
			Component src = e.getComponent();
    		// Row handling applies only to a pivot table and only when the menu has no notes.
    		PivotTable cube = src instanceof PivotTable && !ReportPopupMenu.isNotesAvailable(owner) ? (PivotTable) src : null;
    		boolean extraItems = cube != null && this.row > -1 && cube.isRowSelected(this.row) == false;

    		// Imitate selection of the current item
    		if (extraItems)
    			cube.selectRow(this.row);

			MenuSelection context = ReportPopupMenu.getSelectionContext(owner);
			ReportPopupMenu.setLastStamp(owner, context.update(
				cube,
				ReportPopupMenu.getReportModel(owner),
				this.row,
				this.column,
				this.point == null ? -1 : this.point.x, entry
			));

			if(ReportPopupMenu.getDetailMenu(owner) != null) {

				ReportPopupMenu.getDetailMenu(owner).setAnchor((JComponent) component, point);
			}
			ReportPopupMenu.getContextActions(owner).forEach(this::forwardToConsumer);

			ReportPopupMenu.updateMenus(owner, cube);
		}
		catch(Exception x) {

			// Failures while building the context are logged, but the popup is still shown.
			LogWriter.Error(this, x);
		}

		return true;
	}


	/*
	 * Passes the current selection context to the given consumer.
	 */
	private void forwardToConsumer(Consumer consumer)  {

		consumer.accept(ReportPopupMenu.getSelectionContext(owner));
	}
}
