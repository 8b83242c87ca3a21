package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.data.Tuple2;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.EditableTable;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class PivotDrillUtils {

	public static void handleDrillThroughClick(JRootPane rootPane, Portfolio dbAdmin) {
		// The pointer position is read at action time, so the drill-through targets whatever lies
		// under the mouse rather than any event source.
		Point screenPos = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(screenPos, rootPane);
		EditableTable view = findPivotViewAt(rootPane, screenPos);
		if (view == null)
			return;
		Point pos = SwingUtilities.convertPoint(rootPane, screenPos, view);
		int row = view.rowAtPoint(pos);
		int col = view.columnAtPoint(pos);
		if (row < 0 || col < 0)
			return;

		RiskMeasure measure = getMeasureAtColumn(view, col);
		// Only measures that define drill-through database fields can be drilled.
		if (measure == null || measure.getIsNaNDbFields() == null)
			return;

		if (measure.getCaption() == null) // measures without caption are not clickable
			return;
		// The cell is looked up under a fixed hack measure name, which acts as a flag for whether
		// drill-through is allowed.
		MyCell activeCell = getDrillThroughCell(view, row, col, "[Measures].[CanDrillThroughHack]");
		if (activeCell == null)
			return;

		Object contractCFG = buildContractSelection(activeCell, dbAdmin, measure.getIsNaNDbFields());
		// Assumes the table's parent is a JComponent, which holds for a table placed inside a
		// viewport.
		JComponent component = (JComponent) view.getParent();
		RiskNavTooltips.showMessageDialog(component, contractCFG);
	}

	/**
	 * Obtain the registered {@link EditableTable} within any sub panels.
	 *
	 * @param rootPane host
	 * @param screenPos relative to host
	 * @return located pivot view or null in case of any issue
	 */
	public static EditableTable findPivotViewAt(JRootPane rootPane, Point screenPos) {
		Component foundComp = rootPane.findComponentAt(screenPos);
		EditableTable table = null;
		if (foundComp instanceof EditableTable)
			table = (EditableTable) foundComp;
		else if (foundComp instanceof JViewport) {
			JViewport viewport = (JViewport) foundComp;
			for (int i = 0, s = viewport.getComponentCount(); i < s; i++) {
				Component comp = viewport.getComponent(i);
				if (comp instanceof EditableTable) {
					table = (EditableTable) comp;
					break;
				}
			}
		}
		return table;
	}

	/**
	 * Try to find an active MyCell at given part of view. Check for
	 * tool-tip assigned to swing component.
	 */
	public static MyCell getDrillThroughCell(EditableTable view, int row, int col, String canDrillThroughProperty) {
		if (row < 0 || col < 0)
			return null;
		MyCell cell = null;
		JComponent comp = getRenderedCell(view, row, col);
		// Only cells whose renderer sets a tool-tip are treated as drillable.
		if (hasTooltip(comp)) // only cells with a tool-tip can be drilled through
			cell = view.getCell(row, canDrillThroughProperty);
		return cell;
	}

	/**
	 * Find the rendered component that responds to the cell in given position.
	 *
	 * @param view host
	 * @param row index
	 * @param col index
	 * @return rendered component or null
	 */
	public static JComponent getRenderedCell(EditableTable view, int row, int col) {
		if (row < 0 || col < 0)
			return null;
		// Calls the renderer with no selection and no focus just to inspect the component it
		// returns, and nothing is painted.
		return (JComponent) view.getCellRenderer(row, col).getTableCellRendererComponent(view,
				view.getValueAt(row, col), false, false, row, col);
	}

	private static boolean hasTooltip(JComponent comp) {
		if (comp == null)
			return false;
		else if (comp.getToolTipText() != null)
			return true;
		else
			return false;
	}

	/**
	 * Try to resolve the risk measure behind the column of view.
	 *
	 * @param view host
	 * @param col index
	 * @return the measure or null
	 */
	public static RiskMeasure getMeasureAtColumn(EditableTable view, int col) {
		if (col < 0)
			return null;
		PivotModel model = (PivotModel) view.getModel();
		// The view column index is mapped to the model's absolute column before the axis member is
		// looked up.
		int colAbs = model.toAbsoluteColumn(col);
		MyMember member = model.getColumnAxis().getMember(colAbs);
		if (member == null)
			return null;
		return RiskMeasure.getRiskMeasure(member.getUniqueName());
	}

	/**
	 * Collect the contracts behind the cell, split into contract IDs and
	 * custom definition IDs (negative IDs).
	 */
	private static Object buildContractSelection(MyCell cell, Portfolio riskNavDb, String[] dsDrillThrough) {
		Set<Tuple2<String, Integer>> portfEntries = DbUtils.findContractBindings(cell, riskNavDb, dsDrillThrough);
		if (portfEntries == null || portfEntries.isEmpty())
			return RiskNavTooltips.buildTooltip(RiskNavTooltips.undefValuesTooltip, null, null);
		List<ContractID> conIDs = new ArrayList<>();
		List<Integer> custDefIDs = new ArrayList<>();
		for (Tuple2<String, Integer> binding : portfEntries) {
			Integer dbID = binding.b();
			// Negative database IDs stand for custom definitions and the others for contract IDs;
			// a null ID here would throw when it is unboxed.
			if (dbID < 0)
				custDefIDs.add(dbID);
			else
				conIDs.add(new ContractID(dbID));
		}
		return RiskNavTooltips.buildTooltip(RiskNavTooltips.undefValuesTooltip, conIDs, custDefIDs);
	}

}
