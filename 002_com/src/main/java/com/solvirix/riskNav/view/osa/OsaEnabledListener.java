package com.solvirix.riskNav.view.osa;

/**
 * Listener for a change in the OSA-enabled state.
 */
public interface OsaEnabledListener {

	/**
	 * Receives the new OSA-enabled state after it changes.
	 */
	public void onToggle(final boolean toggleState);
}
