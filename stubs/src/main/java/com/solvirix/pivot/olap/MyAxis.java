/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyAxis, one axis of a query result. */
package com.solvirix.pivot.olap;

import java.util.List;

public class MyAxis {

	private final List<MyPosition> positions;

	public MyAxis(List<MyPosition> positions) {
		this.positions = positions;
	}

	public List<MyPosition> getPositions() {
		return positions;
	}

	public int size() {
		return positions.size();
	}
}
