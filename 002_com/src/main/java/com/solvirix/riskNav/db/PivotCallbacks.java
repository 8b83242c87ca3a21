/*
 * Adapts the pivot table's callback interface to RiskNav. Cell height and cell styling are
 * delegated to DialogFactory, tooltips are reported as always enabled, and tooltips are shown
 * through the GUI tools obtained from Messages.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTableCallbacks;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.awt.Component;
import java.awt.event.MouseEvent;

import riskenv.ia.GuiToolsIf;

/**
 * Concrete implementation of callbacks for the PivotTable.
 */
final class PivotCallbacks implements PivotTableCallbacks {

	@Override
	public int getCellHeight(Component component, Object value, String format, int rowHeight) {
		return DialogFactory.cellHeight(component, value, format, rowHeight);
	}

	@Override
	public void applyCellStyle(Component comp, Object value, String memberId, int isRowHeader) {
		DialogFactory.styleCell(comp, value, memberId, isRowHeader);
	}

	@Override
	public boolean isTooltipEnabled() {
		return true;
	}

	@Override
	public void showTooltip(ContractID conId, MouseEvent e, String caption) {
		GuiToolsIf iface = Messages.getGuiTools();
		// With the sentinel set, a missing GUI tools instance means no tooltip is shown for this
		// mouse event.
		if (Portfolio.sentinel() != null) {
			if (iface == null) {
				return;
			}
		}
		iface.showComplexTooltip(e, conId, caption);
	}
}
