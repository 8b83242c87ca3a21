/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyCell, one data cell of a query result with the members that locate it. */
package com.solvirix.pivot.olap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mondrian.olap.Cell;

public class MyCell {

	protected final Cell cell;
	/** The members of the cell's column position, then those of its row position. */
	protected final List<MyMember> members;

	public MyCell(Cell cell, List<MyMember> members) {
		this.cell = cell;
		this.members = members == null ? Collections.<MyMember>emptyList() : members;
	}

	public Cell getMondrianCell() {
		return cell;
	}

	public Object getValue() {
		return cell.isNull() || cell.isError() ? null : cell.getValue();
	}

	public String getFormattedValue() {
		return cell.isError() ? "#ERR" : cell.getFormattedValue();
	}

	public String getDisplayText() {
		return getFormattedValue();
	}

	public boolean isNull() {
		return cell.isNull();
	}

	public boolean isError() {
		return cell.isError();
	}

	public List<MyMember> getMembers() {
		return members;
	}

	/** The measure of the cell's column. */
	public MyMember getMeasureMember() {
		for (MyMember m : members) {
			if (m.isMeasure()) {
				return m;
			}
		}
		return null;
	}

	/** The cell's member of the named dimension or hierarchy, e.g. "[Strike]". */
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

	/** The cell's members that are not measures. */
	public List<MyMember> getRowMembers() {
		List<MyMember> l = new ArrayList<>();
		for (MyMember m : members) {
			if (!m.isMeasure()) {
				l.add(m);
			}
		}
		return l;
	}

	public Object getPropertyValue(String name) {
		return cell.getPropertyValue(name);
	}

	public boolean canDrillThrough() {
		return cell.canDrillThrough();
	}

	public String getDrillThroughSQL(boolean extendedContext) {
		return cell.getDrillThroughSQL(extendedContext);
	}

	public List<Integer> getCoordinates() {
		return cell.getCoordinateList();
	}

	@Override
	public String toString() {
		return getFormattedValue();
	}

	/** The value as Mondrian gives it, null and errors included. */
	public Object getRawValue() {
		return cell.getValue();
	}

	public String getText() {
		return getFormattedValue();
	}
}
