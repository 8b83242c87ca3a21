package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.data.Tuple2;
import com.solvirix.pivot.model.DataModelDrill;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.view.MyGridTable;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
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
import javax.swing.table.TableCellRenderer;

/** Drill through support for the grid tables. */
public class DrillThroughSupport {

	/**
	 * Determine drill through for current cell and if possible show the
	 * contracts.
	 */
	public
	static void showDrillThrough(JRootPane root, Portfolio db) {
		// The current pointer position is used, so this can run from a key binding without a mouse
		// event.
		Point pt = MouseInfo.getPointerInfo().getLocation();	//--using the pointer, not the MouseEvent
		SwingUtilities.convertPointFromScreen( pt, root);
		MyGridTable t = findTableAt( root, pt);
		if( t != null) {
			// Root coordinates are converted to table coordinates before looking up row and
			// column.
			pt = SwingUtilities.convertPoint( root, pt, t);
			int row  = t.rowAtPoint( pt);
			int col  = t.columnAtPoint( pt);
			if( row >= 0 && col >= 0) {
				RiskMeasure rm = getRiskMeasureAt( t, col);
				// Drill through needs a measure with NaN database fields and a caption; otherwise
				// nothing is shown.
				if( rm != null
					&& rm.getIsNaNDbFields() != null
					&& rm.getCaption() != null
				){
					// The cell is taken from the fixed drill-through column key, not the clicked
					// column.
					MyCell cell = getDrillCell( t, row, col, "[Measures].[CanDrillThroughHack]");
					if( cell != null) {
						Object msg = collectContracts( cell, db, rm.getIsNaNDbFields());
						RiskNavTooltips.showMessageDialog( (JComponent) t.getParent(), msg);
					}
				}

            }
		}
	}

	/** Returns the (table) component at this specific location */
	static public
	MyGridTable findTableAt(JRootPane root, Point pt) {
		Component c = root.findComponentAt( pt);
		if( c instanceof MyGridTable) {
			return (MyGridTable) c;
		}
		// Over the empty part of a scroll pane the hit is the viewport, so its first grid table
		// child is used instead.
		if( c instanceof JViewport) {
			//--look for a grid table inside the viewport
			JViewport vp = (JViewport) c;
			vp.getComponentCount();
			for( int i = 0; i < vp.getComponentCount(); ++i) {
				Component vpc =  vp.getComponent( i);
				if( vpc instanceof MyGridTable) {
					return (MyGridTable) vpc;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a cell only when the rendered component at row and col has a tooltip; otherwise
	 * null.
	 */
	public static MyCell getDrillCell(MyGridTable t, int row, int col,
	        String colKey) {
		MyCell cell = null;
        if( row >= 0 && col >= 0) {
            JComponent comp = getCellComponent( t, row, col);
            boolean hasToolTip = hasToolTip( comp);
            if( hasToolTip) {
                cell = t.getCell( row, colKey);
            }
        }
        return cell;
	}

	/** The component used to render the cell */
	public static
	JComponent getCellComponent( MyGridTable t, int row, int col) {
		JComponent comp = null;
		if( row >= 0 && col >= 0) {
			final TableCellRenderer cr = t.getCellRenderer( row, col);
			// Renders the cell unselected and unfocused; the cast assumes the renderer yields a
			// JComponent.
			comp = (JComponent) cr.getTableCellRendererComponent(
					 t, t.getValueAt( row, col)
					, false, false, row, col
			);
		}
		return comp;
	}

	private static boolean hasToolTip(JComponent comp) {
		return comp != null && comp.getToolTipText() != null;
	}

	/**
	 * Check for the rm belonging to this column and return it.
	 * @param t a table
	 * @param col a column
	 * @return can be null
	 */
	public static RiskMeasure getRiskMeasureAt( MyGridTable t, int col) {
		if( col >= 0) {
			// Assumes the table model is a DataModelDrill, and maps the view column to the data
			// column before reading the measure name.
			DataModelDrill mdm = (DataModelDrill) t.getModel();
			int dataCol = mdm.convertColumnIndex( col);
			return RiskMeasure.getRiskMeasure( mdm.getColumnModel().getColumn( dataCol).getMeasureName());
		}
		return null;
	}

	/**
	 * Collect, convert and translate the target underlying INDEX.
	 * @return view component for a tooltip
	 */
	private static Object collectContracts(MyCell cell, Portfolio db, String[] measures) {
		Set<Tuple2<String, Integer>> indices = DbUtils.findContractBindings( cell, db, measures);
		List<ContractID>	contracts = null;
		List<Integer>		undefined = null;
		// With no indices both lists stay null and the tooltip builder receives nulls.
		if( indices != null && !indices.isEmpty()) {
			contracts = new ArrayList<ContractID>();
			undefined = new ArrayList<Integer>();
			for( Tuple2<String, Integer> tp : indices) {
				Integer iidx = tp.b();
				// Negative indices cannot become contracts and are listed as undefined; the
				// unboxing fails on a null index.
				if( iidx < 0) {
					undefined.add( iidx);
				} else {
					contracts.add( new ContractID( iidx.intValue()));
				}
			}
		}
		return RiskNavTooltips.buildTooltip( RiskNavTooltips.undefValuesTooltip, contracts, undefined);
	}
}
