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
}
