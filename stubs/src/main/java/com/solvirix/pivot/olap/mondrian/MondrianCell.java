/* Stand-in for the pivot-grid library (com.solvirix.pivot): MondrianCell, a data cell read from a Mondrian result. */
package com.solvirix.pivot.olap.mondrian;

import java.util.List;

import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;

import mondrian.olap.Cell;

public class MondrianCell extends MyCell implements CellValue {

	public MondrianCell(Cell cell, List<MyMember> members) {
		super(cell, members);
	}
}
