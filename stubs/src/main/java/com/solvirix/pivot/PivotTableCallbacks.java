/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTableCallbacks, what the grid asks the program while drawing cells and tooltips. */
package com.solvirix.pivot;

import java.awt.Component;
import java.awt.event.MouseEvent;

import com.ib.jolt.ref.contract.ContractID;

public interface PivotTableCallbacks {

	int getCellHeight(Component component, Object value, String format, int rowHeight);

	void applyCellStyle(Component comp, Object value, String memberId, int isRowHeader);

	boolean isTooltipEnabled();

	void showTooltip(ContractID conId, MouseEvent e, String caption);
}
