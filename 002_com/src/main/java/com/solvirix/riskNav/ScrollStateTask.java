package com.solvirix.riskNav;

import com.solvirix.riskNav.util.RiskNavConstants;

/** Restores the reserved scroll position of the current tab */
class ScrollStateTask implements Runnable {
	final RiskNavFrame owner;
	/** @param owner The session wrapper whose scroll position is to be restored. */
	ScrollStateTask(RiskNavFrame owner) {
		this.owner = owner;
	}
	/** {@inheritDoc} Scrolls the pivot table to the reserved position if the
	 * current tab category reserves its scroll state. */
	@Override public void run() {
		// The main panel is read again at each use, so it may differ between these calls.
		if (RiskNavFrame.getMainView(owner) == null)
			return;
		RiskNavConstants.TabCategory cat = RiskNavFrame.getMainView(owner).getTabCategory();
		if (cat == null)
			return;
		if (cat.isScrollstateShouldBeReserved()) {
			int pos = RiskNavFrame.getMainView(owner).getScrollPosition(cat);
			// Negative positions mean none was saved, and the table is left where it is.
			if (pos > -1)
				owner.getPivotTable().scrollTo(pos);
		}
	}
}
