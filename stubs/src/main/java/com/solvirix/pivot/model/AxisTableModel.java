/* Stand-in for the pivot-grid library (com.solvirix.pivot): AxisTableModel, the row axis of a pivot grid (see AxisModel). */
package com.solvirix.pivot.model;

public class AxisTableModel extends MemberTree {

	public AxisTableModel(PivotModel owner) {
		super(owner);
	}
}
