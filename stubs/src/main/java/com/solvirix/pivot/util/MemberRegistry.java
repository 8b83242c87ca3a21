/* Stand-in for the pivot-grid library (com.solvirix.pivot): MemberRegistry, the members that locate one grid cell (its row's and its column's). */
package com.solvirix.pivot.util;

import java.util.ArrayList;
import java.util.List;

import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;

public class MemberRegistry {

	private final List<MyMember> members = new ArrayList<>();
	private final Object value;

	/** The members of the cell at a row and column of the model. */
	public MemberRegistry(PivotModel model, int row, int column) {
		members.addAll(model.getRowAxis().getMembers(row));
		members.addAll(model.getColumnMembers(column));
		value = row < model.getRowCount() && column < model.getColumnCount() ? model.getValueAt(row, column) : null;
	}

	public List<MyMember> getMembers() {
		return members;
	}

	/** The member of the named dimension or hierarchy, e.g. "[Strike]"; null if the cell has none. */
	public MyMember getMember(String dimension) {
		for (MyMember m : members) {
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
