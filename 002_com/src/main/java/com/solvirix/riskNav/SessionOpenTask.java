package com.solvirix.riskNav;

import com.solvirix.riskNav.db.Portfolio;

/** Marks the session wrapper as loading and loads the given {@link Portfolio}. */
class SessionOpenTask implements Runnable {
	final RiskNavFrame owner;
	final Portfolio rna;
	/** @param owner The session wrapper requesting the open.
	 * @param rna The session to load. */
	SessionOpenTask(RiskNavFrame owner, Portfolio rna) {
		this.owner = owner;
		this.rna = rna;
	}
	/** {@inheritDoc} Flags the session as loading and asks the {@link Portfolio} to load. */
	@Override public void run() {
		// The loading flag is set before load(), so it is already visible while loading is in
		// progress.
		RiskNavFrame.setLoading(owner, true);
		rna.load();
	}
}
