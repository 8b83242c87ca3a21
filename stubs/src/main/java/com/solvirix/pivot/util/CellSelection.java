/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellSelection, the members that locate one grid cell (its row's, its column's and the slicer's). */
package com.solvirix.pivot.util;

import java.util.ArrayList;
import java.util.List;

import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;

public class CellSelection {

	private final List<MyMember> members = new ArrayList<>();
	private final List<MyMember> rowMembers = new ArrayList<>();
	private final List<MyMember> columnMembers = new ArrayList<>();
	private final List<MyMember> filterMembers = new ArrayList<>();
	private final Object value;
	private final String cubeName;

	/** The members of the cell at a row and column of the model. */
	public CellSelection(PivotModel model, int row, int column) {
		rowMembers.addAll(model.getRowAxis().getMembers(row));
		columnMembers.addAll(model.getColumnMembers(column));
		MyResult r = model.getResult();
		if (r != null) {
			filterMembers.addAll(r.getSlicerMembers());
		}
		cubeName = r == null ? null : r.getCubeName();
		members.addAll(rowMembers);
		members.addAll(columnMembers);
		value = row < model.getRowCount() && column < model.getColumnCount() ? model.getValueAt(row, column) : null;
	}

	public List<MyMember> getRowMembers() {
		return rowMembers;
	}

	public List<MyMember> getColumnMembers() {
		return columnMembers;
	}

	/** The members of the query's slicer (WHERE). */
	public List<MyMember> getFilterMembers() {
		return filterMembers;
	}

	/** The row's, the column's and the slicer's members. */
	public List<MyMember> getContextMembers() {
		List<MyMember> l = new ArrayList<>(members);
		l.addAll(filterMembers);
		return l;
	}

	public String getCubeName() {
		return cubeName;
	}

	/** The measure of the cell's column, null for a header cell. */
	public MyMember getMeasure() {
		for (MyMember m : columnMembers) {
			if (m.isMeasure()) {
				return m;
			}
		}
		return null;
	}

	/** The member of a header cell, else the last member of the cell's column. */
	public MyMember getColumnMember() {
		if (value instanceof MyMember) {
			return (MyMember) value;
		}
		return columnMembers.isEmpty() ? null : columnMembers.get(columnMembers.size() - 1);
	}

	public MyMember getItem() {
		return getMember();
	}

	public MyMember memberFor(String dimension) {
		return getMember(dimension);
	}

	public List<MyMember> getMembers() {
		return members;
	}

	/** The member of the named dimension or hierarchy, e.g. "[Strike]" (the slicer's when no axis has it); null if the cell has none. */
	public MyMember getMember(String dimension) {
		for (MyMember m : getContextMembers()) {
			if (dimension.equals(m.getHierarchy().getUniqueName()) || dimension.equals(m.getDimension().getUniqueName())) {
				return m;
			}
		}
		return null;
	}

	public MyMember getMemberByLevel(String dimension) {
		return getMember(dimension);
	}

	/** The cell's own member: the member of a header cell, else the measure of a data cell. */
	public MyMember getMember() {
		if (value instanceof MyMember) {
			return (MyMember) value;
		}
		return value instanceof MyCell ? ((MyCell) value).getMeasureMember() : null;
	}

	public Object getValue() {
		return value;
	}

	public MyCell getCell() {
		return value instanceof MyCell ? (MyCell) value : null;
	}
}
