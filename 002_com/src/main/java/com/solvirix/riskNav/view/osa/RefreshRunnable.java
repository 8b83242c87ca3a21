/*
 * Wraps OsaPositionFilterPanel.refreshPositions for its owner in a Runnable, so the refresh can be
 * passed anywhere a Runnable is expected.
 */
package com.solvirix.riskNav.view.osa;

class RefreshRunnable implements Runnable {
	final OsaPositionFilterPanel owner;

	RefreshRunnable(final OsaPositionFilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		OsaPositionFilterPanel.refreshPositions(owner);
	}
}
