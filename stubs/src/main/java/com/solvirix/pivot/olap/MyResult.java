/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyResult, the result of one MDX query: axes and cells. */
package com.solvirix.pivot.olap;

import java.util.ArrayList;
import java.util.List;

import com.solvirix.pivot.olap.mondrian.MondrianCell;
import com.solvirix.pivot.olap.mondrian.MondrianMember;

import mondrian.olap.Axis;
import mondrian.olap.Member;
import mondrian.olap.Position;
import mondrian.olap.Result;

public class MyResult {

	private final Result result;
	private final List<MyAxis> axes = new ArrayList<>();
	private final MyCell[] cells;
	private final int columnCount;
	private final int rowCount;

	/** Reads the whole Mondrian result; the cells are kept row by row, <code>row * columns + column</code>. */
	public MyResult(Result result) {
		this.result = result;
		for (Axis a : result.getAxes()) {
			List<MyPosition> ps = new ArrayList<>();
			for (Position p : a.getPositions()) {
				List<MyMember> ms = new ArrayList<>();
				for (Member m : p) {
					ms.add(new MondrianMember(m));
				}
				ps.add(new MyPosition(ms));
			}
			axes.add(new MyAxis(ps));
		}
		columnCount = axes.isEmpty() ? 1 : axes.get(0).size();
		rowCount = axes.size() < 2 ? 1 : axes.get(1).size();
		cells = new MyCell[columnCount * rowCount];
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < columnCount; c++) {
				int[] pos = axes.isEmpty() ? new int[0] : axes.size() < 2 ? new int[] { c } : new int[] { c, r };
				List<MyMember> ms = new ArrayList<>();
				if (!axes.isEmpty()) {
					ms.addAll(axes.get(0).getPositions().get(c).getMembers());
				}
				if (axes.size() > 1) {
					ms.addAll(axes.get(1).getPositions().get(r).getMembers());
				}
				cells[r * columnCount + c] = new MondrianCell(result.getCell(pos), ms);
			}
		}
	}

	public Result getMondrianResult() {
		return result;
	}

	public List<MyAxis> getAxes() {
		return axes;
	}

	public MyAxis getColumnAxis() {
		return axes.isEmpty() ? null : axes.get(0);
	}

	public MyAxis getRowAxis() {
		return axes.size() < 2 ? null : axes.get(1);
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	/** The cell at index <code>row * columns + column</code>. */
	public MyCell getCell(int index) {
		return index < 0 || index >= cells.length ? null : cells[index];
	}

	public MyCell getCell(int column, int row) {
		return getCell(row * columnCount + column);
	}

	public int getCellIndex(int column, int row) {
		return row * columnCount + column;
	}

	public List<MyCell> getCells() {
		return java.util.Arrays.asList(cells);
	}

	private String mdx;

	/** The MDX this result answers. */
	public String getMdx() {
		return mdx;
	}

	public void setMdx(String mdx) {
		this.mdx = mdx;
	}

	public QueryBuilder getQueryBuilder() {
		return new QueryBuilder();
	}

	public QueryBuilder getResultManager() {
		return new QueryBuilder();
	}

	/** Builds from this result's MDX the queries that drill members of the rows down to their children. */
	public class QueryBuilder {

		/** The MDX with the members' children shown below them on the rows; null when there is nothing to drill. */
		public String drillRowsQuery(List<?> members, com.solvirix.pivot.model.PivotModel model, int column) {
			StringBuilder set = new StringBuilder();
			for (Object o : members) {
				String u = o instanceof MyMember ? ((MyMember) o).getUniqueName() : null;
				if (u != null) {
					set.append(set.length() == 0 ? "" : ", ").append(u);
				}
			}
			return set.length() == 0 ? null : drill(set.toString());
		}

		public String buildExpandQuery(List<?> members, com.solvirix.pivot.model.PivotModel model, int column) {
			return drillRowsQuery(members, model, column);
		}

		public String drillMemberQuery(int row, MyMember member, com.solvirix.pivot.model.PivotModel model) {
			return member == null ? null : drill(member.getUniqueName());
		}

		public String buildDrillQuery(int column, MyMember member, com.solvirix.pivot.model.PivotModel model) {
			return drillMemberQuery(-1, member, model);
		}

		/** Wraps the set before "ON ROWS" in DrilldownMember(set, {members}). */
		private String drill(String members) {
			if (mdx == null) {
				return null;
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s+ON\\s+ROWS").matcher(mdx);
			if (!m.find()) {
				return null;
			}
			int end = m.start();
			int depth = 0;
			int start = end - 1;
			for (; start >= 0; start--) {
				char c = mdx.charAt(start);
				if (c == '}' || c == ')' || c == ']') {
					depth++;
				} else if (c == '{' || c == '(' || c == '[') {
					depth--;
				}
				if (depth == 0 && (c == '{' || c == '(' || c == '[')) {
					// a function name before the bracket belongs to the set
					while (start > 0 && (Character.isLetterOrDigit(mdx.charAt(start - 1)) || mdx.charAt(start - 1) == '.')) {
						start--;
					}
					break;
				}
			}
			if (start < 0) {
				return null;
			}
			return mdx.substring(0, start) + "DrilldownMember(" + mdx.substring(start, end) + ", {" + members + "})"
					+ mdx.substring(end);
		}
	}

	/** The members of the query's slicer (WHERE), none without a slicer. */
	public List<MyMember> getSlicerMembers() {
		List<MyMember> l = new ArrayList<>();
		Axis a = result.getSlicerAxis();
		if (a != null) {
			for (Position p : a.getPositions()) {
				for (Member m : p) {
					l.add(new MondrianMember(m));
				}
			}
		}
		return l;
	}

	public String getCubeName() {
		return result.getQuery().getCube().getName();
	}
}
