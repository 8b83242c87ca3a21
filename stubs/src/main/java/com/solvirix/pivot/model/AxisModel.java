/* Stand-in for the pivot-grid library (com.solvirix.pivot): AxisModel, the row axis of a pivot grid as a table of members with their expand state. */
package com.solvirix.pivot.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyPosition;

public class AxisModel extends AbstractTableModel implements AxisModelIf {

	private final PivotModel owner;
	/** Unique names of the members the user collapsed. */
	final Set<String> collapsed = new HashSet<>();
	/** Unique names, by hierarchy, of the members the user opened whose children the result did not hold. */
	private final Map<String, Set<String>> drilled = new LinkedHashMap<>();
	/** Runs the query again, with the opened members drilled down (the table sets it). */
	private Runnable requery;

	public AxisModel(PivotModel owner) {
		this.owner = owner;
	}

	@Override
	public DIR getDirection() {
		return DIR.VERTICAL;
	}

	/** Number of hierarchies on the row axis (the header columns). */
	public int getHierarchyCount() {
		List<MyPosition> ps = positions();
		return ps.isEmpty() ? 0 : ps.get(0).size();
	}

	private List<MyPosition> positions() {
		return owner.getResult() == null || owner.getResult().getRowAxis() == null ? Collections.<MyPosition>emptyList()
				: owner.getResult().getRowAxis().getPositions();
	}

	@Override
	public int getRowCount() {
		return owner.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return getHierarchyCount();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getMember(column, row);
	}

	/** The members of the row (view index). */
	@Override
	public List<MyMember> getMembers(int row) {
		int r = owner.toResultRow(row);
		return r < 0 ? Collections.<MyMember>emptyList() : positions().get(r).getMembers();
	}

	/** The member of the header column <code>column</code> in the row (view index) <code>row</code>. */
	public MyMember getMember(int column, int row) {
		List<MyMember> ms = getMembers(row);
		return column < 0 || column >= ms.size() ? null : ms.get(column);
	}

	/** Index of the header column holding the given hierarchy or dimension, -1 if none. */
	public int indexOf(String dimension) {
		List<MyPosition> ps = positions();
		if (ps.isEmpty() || dimension == null) {
			return -1;
		}
		List<MyMember> ms = ps.get(0).getMembers();
		for (int i = 0; i < ms.size(); i++) {
			MyMember m = ms.get(i);
			if (dimension.equals(m.getHierarchy().getUniqueName()) || dimension.equals(m.getDimension().getUniqueName())
					|| dimension.equals(m.getHierarchy().getName())) {
				return i;
			}
		}
		return -1;
	}

	public void setRequery(Runnable requery) {
		this.requery = requery;
	}

	/**
	 * The row set with the members the user opened drilled down to their children (found by their unique
	 * names, which the parser does not take below a hidden member).
	 */
	public String drillDown(String set) {
		for (Map.Entry<String, Set<String>> e : set == null ? Collections.<Map.Entry<String, Set<String>>>emptySet() : drilled.entrySet()) {
			StringBuilder names = new StringBuilder();
			for (String name : e.getValue()) {
				names.append(names.length() == 0 ? "" : " OR ").append(e.getKey()).append(".CurrentMember.UniqueName = \"")
						.append(name.replace("\"", "\"\"")).append('"');
			}
			set = "DrilldownMember({" + set + "}, Filter(" + e.getKey() + ".AllMembers, " + names + "), RECURSIVE)";
		}
		return set;
	}

	/**
	 * OPENED when rows below show the member's children, CLOSED when the user collapsed it or the cube holds
	 * children of it that the result does not, LEAF when there is nothing below it.
	 */
	@Override
	public MS getMemberState(int row, int column) {
		int r = owner.toResultRow(row);
		if (r < 0) {
			return MS.LEAF;
		}
		return stateAt(positions(), r, column);
	}

	private MS stateAt(List<MyPosition> ps, int r, int column) {
		MyMember m = ps.get(r).getMembers().get(column);
		if (collapsed.contains(stateKey(ps.get(r), column))) {
			return MS.CLOSED;
		}
		return hasDescendantRow(ps, r, column, m) ? MS.OPENED : isDrillable(m) ? MS.CLOSED : MS.LEAF;
	}

	private boolean isDrillable(MyMember m) {
		Set<String> members = drilled.get(m.getHierarchy().getUniqueName());
		return m.hasChildren() && !m.isCalculated() && (members == null || !members.contains(m.getUniqueName()));
	}

	/** Opens a member whose children the result does not hold: the query runs again with them. */
	private void drill(List<MyMember> members) {
		for (MyMember m : members) {
			drilled.computeIfAbsent(m.getHierarchy().getUniqueName(), h -> new LinkedHashSet<>()).add(m.getUniqueName());
		}
		if (requery != null) {
			requery.run();
		}
	}

	private static boolean hasDescendantRow(List<MyPosition> ps, int r, int column, MyMember m) {
		for (int i = r + 1; i < ps.size(); i++) {
			List<MyMember> o = ps.get(i).getMembers();
			if (!samePrefix(ps.get(r).getMembers(), o, column)) {
				return false;
			}
			MyMember x = o.get(column);
			if (!x.equals(m) && x.isChildOrEqualTo(m)) {
				return true;
			}
		}
		return false;
	}

	static boolean samePrefix(List<MyMember> a, List<MyMember> b, int upTo) {
		for (int i = 0; i < upTo; i++) {
			if (!a.get(i).equals(b.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** The member at the column, qualified by the members before it. */
	static String stateKey(MyPosition p, int column) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= column; i++) {
			sb.append(p.getMember(i).getUniqueName()).append('|');
		}
		return sb.toString();
	}

	/** Collapses an opened member or expands a collapsed one; the rows below it hide or show. */
	public void toggle(int row, int column) {
		int r = owner.toResultRow(row);
		MS s = getMemberState(row, column);
		if (r < 0 || s == MS.LEAF) {
			return;
		}
		String key = stateKey(positions().get(r), column);
		if (s == MS.CLOSED) {
			if (!collapsed.remove(key)) {
				drill(Collections.singletonList(getMember(column, row)));
				return;
			}
		} else {
			collapsed.add(key);
		}
		owner.rebuildRows();
	}

	public void expand(int row, int column) {
		if (getMemberState(row, column) == MS.CLOSED) {
			toggle(row, column);
		}
	}

	public void collapse(int row, int column) {
		if (getMemberState(row, column) == MS.OPENED) {
			toggle(row, column);
		}
	}

	public AxisModel getRowAxis() {
		return this;
	}

	/**
	 * Opens the members above <code>depth</code> (drilling down those whose children the result does not
	 * hold) and closes those at it; -1 resets the expansion to the query's own rows, all open.
	 */
	public void expandTo(int depth) {
		collapsed.clear();
		if (depth < 0)
			drilled.clear();
		for (int level = 0; depth > 0 && level < depth; level++) {
			List<MyMember> closed = new java.util.ArrayList<>();
			List<MyPosition> ps = positions();
			for (int r = 0; r < ps.size(); r++) {
				for (int c = 0; c < ps.get(r).size(); c++) {
					MyMember m = ps.get(r).getMember(c);
					if (m.getDepth() < depth && stateAt(ps, r, c) == MS.CLOSED && !closed.contains(m)) {
						closed.add(m);
					}
				}
			}
			if (closed.isEmpty()) {
				break;
			}
			drill(closed);
		}
		if (depth >= 0) {
			for (MyPosition p : positions()) {
				for (int c = 0; c < p.size(); c++) {
					if (p.getMember(c).getDepth() >= depth) {
						collapsed.add(stateKey(p, c));
					}
				}
			}
		}
		owner.rebuildRows();
	}

	/** The sign (-1, 0, 1) of the row's value in the result column <code>resultColumn</code>; 0 without a number. */
	public int getCellValue(int row, int column, int resultColumn) {
		int r = owner.toResultRow(row);
		if (r < 0 || owner.getResult() == null || resultColumn < 0 || resultColumn >= owner.getResult().getColumnCount()) {
			return 0;
		}
		Object v = owner.getResult().getCell(resultColumn, r).getValue();
		return v instanceof Number ? (int) Math.signum(((Number) v).doubleValue()) : 0;
	}

	public int getValue(int row, int column, int resultColumn) {
		return getCellValue(row, column, resultColumn);
	}

	/** The sign of the row's node, as getCellValue (negative for a node whose value is below zero). */
	public int getNodeKey(int row, int column, int resultColumn) {
		return getCellValue(row, column, resultColumn);
	}

	/** The sign of the row's level value, as getCellValue. */
	public int getLevelAt(int row, int column, int resultColumn) {
		return getCellValue(row, column, resultColumn);
	}

	/** The members of the row, as the program reads a row's nodes. */
	public List<MyMember> getNodes(int row) {
		return getMembers(row);
	}

	public PivotModel.ColumnAxis getAxis() {
		return owner.getColumnAxis();
	}
}
