/* Stand-in for the pivot-grid library (com.solvirix.pivot): MemberTree, the row axis of a pivot grid (see AxisModel). */
package com.solvirix.pivot.model;

public class MemberTree extends RowAxisModel {

	public MemberTree(PivotModel owner) {
		super(owner);
	}
}
