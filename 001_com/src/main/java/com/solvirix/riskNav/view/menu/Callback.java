package com.solvirix.riskNav.view.menu;

/**
 * Callback invoked on an event; {@link #DEFAULT} does nothing.
 *
 */
public interface Callback {
	/**
	 * A shared instance to use in place of null when no action is needed.
	 */
	Callback DEFAULT = new NoOpCallback();

	void onEvent();
}
