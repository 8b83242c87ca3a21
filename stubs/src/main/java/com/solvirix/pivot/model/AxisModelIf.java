/* Stand-in for the pivot-grid library (com.solvirix.pivot): AxisModelIf, the expand/sort state of a pivot axis. */
package com.solvirix.pivot.model;

import java.util.List;

import com.solvirix.pivot.olap.MyMember;

public interface AxisModelIf {

	/** Member state: expanded, collapsed, or without children. */
	enum MS {
		OPENED, CLOSED, LEAF
	}

	/** Order of a sorted axis. */
	enum OS {
		NONE, ASC, DESC;

		public javax.swing.SortOrder asSortOrder() {
			return this == ASC ? javax.swing.SortOrder.ASCENDING
					: this == DESC ? javax.swing.SortOrder.DESCENDING : javax.swing.SortOrder.UNSORTED;
		}

		/** The order a further click on a sorted header gives: none, ascending, descending, none. */
		public OS getNext() {
			return this == NONE ? ASC : this == ASC ? DESC : NONE;
		}
	}

	/** Direction of an axis: the row axis runs vertically, the column axis horizontally. */
	enum DIR {
		HORIZONTAL, VERTICAL
	}

	DIR getDirection();

	MS getMemberState(int row, int column);

	default MS getState(int row, int column) {
		return getMemberState(row, column);
	}

	List<MyMember> getMembers(int position);
}
