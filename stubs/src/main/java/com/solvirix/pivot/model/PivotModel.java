/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotModel, a query result as a table: row header columns with the members, then one column per column position with the cells. */
package com.solvirix.pivot.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mondrian.olap.Property;


import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyPosition;
import com.solvirix.pivot.olap.MyResult;

public class PivotModel extends PivotTableModel implements DataModelDrill {

	private MyResult result;
	private final AxisTableModel axis = new AxisTableModel(this);
	/** Result row of each visible row. */
	private int[] rows = new int[0];
	/** Result column of each data column. */
	private int[] columns = new int[0];
	private final Set<String> hiddenMeasures = new HashSet<>();
	private int sortColumn = -1;
	private AxisModelIf.OS sortOrder = AxisModelIf.OS.NONE;

	public MyResult getResult() {
		return result;
	}

	/** Shows a new result; the collapsed members and the sort stay. */
	public void setResult(MyResult result) {
		this.result = result;
		rebuildColumns();
		rebuildRows();
		fireTableStructureChanged();
	}

	public void setHiddenMeasures(String[] measures) {
		hiddenMeasures.clear();
		if (measures != null) {
			hiddenMeasures.addAll(Arrays.asList(measures));
		}
		if (result != null) {
			rebuildColumns();
			fireTableStructureChanged();
		}
	}

	private void rebuildColumns() {
		List<Integer> l = new ArrayList<>();
		List<Integer> invisible = new ArrayList<>();
		if (result != null && result.getColumnAxis() != null) {
			List<MyPosition> ps = result.getColumnAxis().getPositions();
			for (int i = 0; i < ps.size(); i++) {
				boolean hidden = false;
				for (MyMember m : ps.get(i).getMembers()) {
					hidden |= m.isMeasure() && hiddenMeasures.contains(m.getUniqueName());
				}
				if (!hidden) {
					(isInvisible(ps.get(i)) ? invisible : l).add(i);
				}
			}
		}
		l.addAll(invisible); // the columns the grid does not show come last: the program still reads them (the row's ConId)
		columns = new int[l.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = l.get(i);
		}
	}

	/** A column of a measure the schema declares invisible. */
	private static boolean isInvisible(MyPosition position) {
		for (MyMember m : position.getMembers()) {
			if (m.isMeasure() && Boolean.FALSE.equals(m.getMondrianMember().getPropertyValue(Property.VISIBLE.name))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the grid shows the data or header column. */
	public boolean isColumnShown(int column) {
		int d = column - getHeaderColumnCount();
		return d < 0 || d >= columns.length || !isInvisible(result.getColumnAxis().getPositions().get(columns[d]));
	}

	/** Recomputes the visible rows: rows below a collapsed member hide, then the sort applies. */
	void rebuildRows() {
		List<Integer> l = new ArrayList<>();
		if (result != null) {
			List<MyPosition> ps = result.getRowAxis() == null ? Collections.<MyPosition>emptyList()
					: result.getRowAxis().getPositions();
			int n = result.getRowAxis() == null ? 1 : ps.size();
			for (int r = 0; r < n; r++) {
				if (ps.isEmpty() || !isBelowCollapsed(ps, r)) {
					l.add(r);
				}
			}
		}
		if (sortColumn >= 0 && sortOrder != AxisModelIf.OS.NONE && result != null) {
			final int c = sortSource(sortColumn);
			final int sign = sortOrder == AxisModelIf.OS.ASC ? 1 : -1;
			l = sortTree(l, (a, b) -> sign * compareValues(result.getCell(c, a).getValue(), result.getCell(c, b).getValue()));
		}
		rows = new int[l.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = l.get(i);
		}
		fireTableDataChanged();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	/** Whether a row lies below a collapsed member of an earlier row. */
	private boolean isBelowCollapsed(List<MyPosition> ps, int r) {
		List<MyMember> ms = ps.get(r).getMembers();
		for (int p = r - 1; p >= 0; p--) {
			List<MyMember> o = ps.get(p).getMembers();
			for (int c = 0; c < o.size(); c++) {
				if (!AxisModel.samePrefix(o, ms, c)) {
					break;
				}
				MyMember m = o.get(c);
				if (axis.collapsed.contains(AxisModel.stateKey(ps.get(p), c)) && !ms.get(c).equals(m)
						&& ms.get(c).isChildOrEqualTo(m)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sorts the rows by the data in the given table column. */
	public void sort(int column, AxisModelIf.OS order) {
		int d = column - getHeaderColumnCount();
		sortColumn = d < 0 || d >= columns.length ? -1 : columns[d];
		sortOrder = order == null ? AxisModelIf.OS.NONE : order;
		rebuildRows();
	}

	public AxisModelIf.OS getSortOrder(int column) {
		int d = column - getHeaderColumnCount();
		return d >= 0 && d < columns.length && columns[d] == sortColumn ? sortOrder : AxisModelIf.OS.NONE;
	}

	/** Result row of a visible row, -1 if none. */
	public int toResultRow(int row) {
		return row < 0 || row >= rows.length ? -1 : rows[row];
	}

	/** Result column of a table column, -1 for a header column. */
	public int toResultColumn(int column) {
		int d = column - getHeaderColumnCount();
		return d < 0 || d >= columns.length ? -1 : columns[d];
	}

	/** Table column of a result column, -1 if hidden. */
	public int getColumnIndex(int resultColumn) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == resultColumn) {
				return i + getHeaderColumnCount();
			}
		}
		return -1;
	}

	public int getHeaderColumnCount() {
		return axis.getHierarchyCount();
	}

	@Override
	public int getRowCount() {
		return rows.length;
	}

	@Override
	public int getColumnCount() {
		return result == null ? 0 : getHeaderColumnCount() + columns.length;
	}

	@Override
	public String getColumnName(int column) {
		List<MyMember> ms = getColumnMembers(column);
		if (ms.isEmpty()) {
			if (column < getHeaderColumnCount() && getRowCount() > 0) {
				MyMember m = axis.getMember(column, 0);
				return m == null ? "" : m.getHierarchy().getCaption();
			}
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (MyMember m : ms) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(m.getCaption());
		}
		// a caption in HTML (a member formatter's, e.g. the scenario's) keeps the header one HTML text
		String s = sb.toString();
		return s.contains("<html>") ? "<html>" + s.replaceAll("</?html>", "") + "</html>" : s;
	}

	/** The members of a data column's position; empty for a header column. */
	public List<MyMember> getColumnMembers(int column) {
		int c = toResultColumn(column);
		return c < 0 ? Collections.<MyMember>emptyList() : result.getColumnAxis().getPositions().get(c).getMembers();
	}

	@Override
	public int convertColumnIndex(int column) {
		return toResultColumn(column);
	}

	@Override
	public DataColumns getColumnModel() {
		return dataColumn -> () -> {
			for (MyMember m : getColumnMembers(getColumnIndex(dataColumn))) {
				if (m.isMeasure()) {
					return m.getUniqueName();
				}
			}
			return null;
		};
	}

	/** A {@link MyMember} in a header column, a {@link MyCell} in a data column. */
	@Override
	public Object getValueAt(int row, int column) {
		if (column < getHeaderColumnCount()) {
			return axis.getMember(column, row);
		}
		return getCell(row, column);
	}

	public MyCell getCell(int row, int column) {
		int r = toResultRow(row);
		int c = toResultColumn(column);
		return r < 0 || c < 0 ? null : result.getCell(c, r);
	}

	/** Index into {@link MyResult#getCell(int)} of the cell at a row and table column. */
	public int getCellIndex(int row, int column) {
		int r = toResultRow(row);
		int c = toResultColumn(column);
		return r < 0 || c < 0 ? -1 : result.getCellIndex(c, r);
	}

	private final java.util.Map<String, com.solvirix.pivot.view.MemberRendererIf> memberRenderers = new java.util.HashMap<>();

	public void setMemberRenderer(String dimension, com.solvirix.pivot.view.MemberRendererIf r) {
		memberRenderers.put(dimension, r);
		fireTableDataChanged();
	}

	/** The dimension's renderer; the library's default (by caption) where none was set. */
	public com.solvirix.pivot.view.MemberRendererIf getMemberRenderer(String dimension) {
		return memberRenderers.computeIfAbsent(dimension, com.solvirix.pivot.view.DefaultMemberRenderer::new);
	}

	/** Header column of a row dimension, -1 if the rows do not show it. */
	public int getDimensionIndex(String dimension) {
		return axis.indexOf(dimension);
	}

	/** Header column of a dimension, -1 if not on the rows. */
	public int findDimension(String dimension) {
		return getDimensionIndex(dimension);
	}

	/** The column of the result (the model's order) shown in a table column, -1 for a header column. */
	public int convertColumnToModel(int column) {
		return toResultColumn(column);
	}

	/** Table column of a measure (unique name, e.g. "[Measures].[Size]"), -1 if not shown. */
	public int getMeasureIndex(String measure) {
		for (int c = getHeaderColumnCount(); c < getColumnCount(); c++) {
			for (MyMember m : getColumnMembers(c)) {
				if (m.isMeasure() && (measure.equals(m.getUniqueName()) || measure.equals(m.getName()))) {
					return c;
				}
			}
		}
		return -1;
	}

	public MyMember getMemberAt(int row, int column) {
		return axis.getMember(column, row);
	}

	public int getCellKey(int row, int column) {
		return getCellIndex(row, column);
	}

	public AxisTableModel getAxisModel() {
		return axis;
	}

	public AxisTableModel getRowAxis() {
		return axis;
	}

	public AxisTableModel getAxisTableModel() {
		return axis;
	}

	public AxisTableModel getRowAxisModel() {
		return axis;
	}

	public AxisTableModel getMemberTree() {
		return axis;
	}

	public AxisModelIf.MS getMemberState(int row, int column) {
		return axis.getMemberState(row, column);
	}

	/** Header column of a row dimension, else table column of a measure; -1 if neither is shown. */
	public int getColumnIndex(String name) {
		int i = getDimensionIndex(name);
		return i >= 0 ? i : getMeasureIndex(name);
	}

	/** A name for each table column: the hierarchy of a header column, the measure (or last member) of a data column. */
	public List<String> getColumns() {
		List<String> l = new ArrayList<>();
		for (int c = 0; c < getColumnCount(); c++) {
			if (c < getHeaderColumnCount()) {
				MyMember m = getRowCount() > 0 ? axis.getMember(c, 0) : null;
				l.add(m == null ? "" : m.getHierarchy().getUniqueName());
			} else {
				List<MyMember> ms = getColumnMembers(c);
				MyMember name = ms.isEmpty() ? null : ms.get(ms.size() - 1);
				for (MyMember m : ms) {
					if (m.isMeasure()) {
						name = m;
					}
				}
				l.add(name == null ? "" : name.getUniqueName());
			}
		}
		return l;
	}

	/** Table column of a result column (see {@link #getColumnIndex(int)}). */
	public int toViewColumn(int resultColumn) {
		return getColumnIndex(resultColumn);
	}

	/** Result column of a table column. */
	public int toAbsoluteColumn(int column) {
		return toResultColumn(column);
	}

	/** The result's column axis, as positions by result column. */
	public ColumnAxis getColumnAxis() {
		return new ColumnAxis();
	}

	/** The column axis of the shown result. */
	public class ColumnAxis {

		/** The measure of a result column (else its last member), null if none. */
		public MyMember getMember(int resultColumn) {
			if (result == null || result.getColumnAxis() == null || resultColumn < 0
					|| resultColumn >= result.getColumnAxis().size()) {
				return null;
			}
			List<MyMember> ms = result.getColumnAxis().getPositions().get(resultColumn).getMembers();
			for (MyMember m : ms) {
				if (m.isMeasure()) {
					return m;
				}
			}
			return ms.isEmpty() ? null : ms.get(ms.size() - 1);
		}

		public int getPosition() {
			return 0;
		}
	}

	/** The members of each data column (by table column). */
	public List<List<MyMember>> getColumnNodes() {
		List<List<MyMember>> l = new ArrayList<>();
		for (int c = getHeaderColumnCount(); c < getColumnCount(); c++) {
			l.add(getColumnMembers(c));
		}
		return l;
	}

	/** The table as rows of members and cells. */
	public Result getTableModel() {
		return new Result(this);
	}

	public PivotMatrix getMatrix() {
		return new PivotMatrix(this);
	}

	/**
	 * The cells of a measure in the given rows, from table column <code>fromColumn</code> on.
	 * @param skipEmpty leave out cells without a value
	 */
	public List<MyCell> getCells(String measure, int[] rowIndices, int fromColumn, boolean skipEmpty) {
		List<MyCell> l = new ArrayList<>();
		for (int r : rowIndices) {
			for (int c = Math.max(fromColumn, getHeaderColumnCount()); c < getColumnCount(); c++) {
				boolean match = false;
				for (MyMember m : getColumnMembers(c)) {
					match |= m.isMeasure() && (measure.equals(m.getUniqueName()) || measure.equals(m.getName()));
				}
				MyCell cell = match ? getCell(r, c) : null;
				if (cell != null && (!skipEmpty || cell.getValue() != null)) {
					l.add(cell);
				}
			}
		}
		return l;
	}

	/**
	 * The members of a header column in the given rows.
	 * @param withAncestors also each member's ancestors, nearest first
	 */
	public List<MyMember> getMembers(int column, int[] rowIndices, boolean withAncestors) {
		List<MyMember> l = new ArrayList<>();
		for (int r : rowIndices) {
			MyMember m = axis.getMember(column, r);
			while (m != null) {
				l.add(m);
				m = withAncestors ? m.getParent() : null;
			}
		}
		return l;
	}

	private final java.util.Map<String, String> sortMeasures = new java.util.HashMap<>();

	/** Sorting by a column of <code>measure</code> uses the values of <code>sortMeasure</code> in the same position. */
	public void setSortMeasure(String measure, String sortMeasure) {
		sortMeasures.put(measure, sortMeasure);
	}

	/** The result column whose values sort the given result column. */
	private int sortSource(int resultColumn) {
		List<MyPosition> ps = result.getColumnAxis().getPositions();
		List<MyMember> ms = ps.get(resultColumn).getMembers();
		for (int i = 0; i < ms.size(); i++) {
			String twin = ms.get(i).isMeasure() ? sortMeasures.get(ms.get(i).getUniqueName()) : null;
			if (twin == null) {
				continue;
			}
			for (int c = 0; c < ps.size(); c++) {
				List<MyMember> o = ps.get(c).getMembers();
				boolean same = o.size() == ms.size();
				for (int k = 0; same && k < o.size(); k++) {
					same = k == i ? twin.equals(o.get(k).getUniqueName()) : o.get(k).equals(ms.get(k));
				}
				if (same) {
					return c;
				}
			}
		}
		return resultColumn;
	}

	/** Sorts the rows among their siblings: a row stays below the row of its first member's parent. */
	private List<Integer> sortTree(List<Integer> rows, java.util.Comparator<Integer> order) {
		List<MyPosition> ps = result.getRowAxis() == null ? Collections.<MyPosition>emptyList() : result.getRowAxis().getPositions();
		java.util.Map<Integer, List<Integer>> children = new java.util.HashMap<>();
		java.util.Deque<Integer> stack = new java.util.ArrayDeque<>();
		for (Integer r : rows) {
			MyMember m = ps.isEmpty() ? null : ps.get(r).getMember(0);
			while (!stack.isEmpty() && (m == null || !isAncestor(ps.get(stack.peek()).getMember(0), m))) {
				stack.pop();
			}
			children.computeIfAbsent(stack.isEmpty() ? -1 : stack.peek(), k -> new ArrayList<>()).add(r);
			stack.push(r);
		}
		List<Integer> out = new ArrayList<>();
		addSorted(-1, children, order, out);
		return out;
	}

	private static boolean isAncestor(MyMember a, MyMember m) {
		return !a.equals(m) && m.isChildOrEqualTo(a);
	}

	private static void addSorted(int parent, java.util.Map<Integer, List<Integer>> children, java.util.Comparator<Integer> order,
			List<Integer> out) {
		List<Integer> cs = children.get(parent);
		if (cs == null) {
			return;
		}
		cs.sort(order);
		for (Integer c : cs) {
			out.add(c);
			addSorted(c, children, order, out);
		}
	}
}
