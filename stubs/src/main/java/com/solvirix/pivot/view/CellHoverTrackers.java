/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellHoverTrackers, creates hover trackers. */
package com.solvirix.pivot.view;

public final class CellHoverTrackers {

	private CellHoverTrackers() {
	}

	public static CellHoverTracker create(CellHoverSource source) {
		return new CellHoverTracker(source);
	}
}
