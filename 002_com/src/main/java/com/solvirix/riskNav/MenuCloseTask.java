package com.solvirix.riskNav;

import com.solvirix.riskNav.view.menu.MenuHost;

/** Clears the session's {@link MenuHost} reference and closes the menu */
class MenuCloseTask implements Runnable {
	final RiskNavFrame owner;
	/** @param owner The session wrapper whose {@link MenuHost} reference
	 * is cleared on {@link #run()}. */
	MenuCloseTask(RiskNavFrame owner) {
		this.owner = owner;
	}
	/** {@inheritDoc} Clears the session's menu reference, then closes the menu host. */
	@Override public void run() {
		MenuHost mh = owner.getMenu();
		if (mh == null)
			return;
		// The reference is cleared before close(), so any callback fired during close sees no menu
		// and a second run returns early.
		RiskNavFrame.setMenu(owner, null);
		mh.close();
	}
}
