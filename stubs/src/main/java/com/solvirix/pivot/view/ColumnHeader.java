/* Stand-in for the pivot-grid library (com.solvirix.pivot): ColumnHeader, the column header of a pivot grid as a table: one row per member of the column positions. */
package com.solvirix.pivot.view;

import java.awt.Point;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.solvirix.pivot.olap.MyMember;

public class ColumnHeader extends AbstractTableModel {

	private final View view;

	public ColumnHeader(View view) {
		this.view = view;
	}

	@Override
	public int getRowCount() {
		int n = 0;
		for (int c = 0; c < view.getColumnCount(); c++) {
			n = Math.max(n, members(c).size());
		}
		return n;
	}

	@Override
	public int getColumnCount() {
		return view.getColumnCount();
	}

	private List<MyMember> members(int column) {
		return view.getPivotModel().getColumnMembers(view.convertColumnIndexToModel(column));
	}

	/** The member in the header row of a view column, null if none. */
	@Override
	public Object getValueAt(int row, int column) {
		if (column < 0 || column >= getColumnCount()) {
			return null;
		}
		List<MyMember> ms = members(column);
		return row < 0 || row >= ms.size() ? null : ms.get(row);
	}

	/** The last member of the column under the point (in the grid's header), null if none. */
	public Object getObjectAt(Point p) {
		int c = view.getTableHeader().columnAtPoint(p);
		List<MyMember> ms = c < 0 ? null : members(c);
		return ms == null || ms.isEmpty() ? null : ms.get(ms.size() - 1);
	}

	public boolean isMeasure(Object o) {
		return o instanceof MyMember && ((MyMember) o).isMeasure();
	}

	public String getCaption(Object o) {
		return o instanceof MyMember ? ((MyMember) o).getCaption() : o == null ? null : o.toString();
	}
}
