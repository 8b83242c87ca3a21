package com.solvirix.riskNav.view.osa;

/**
 * Interface used to notify listeners about the visibility of the OSA panel.
 *
 */
public interface OsaStateListener
{
	/**
	 * Notifies the current visibility state of the OSA panel.
	 * @param visible True if the OSA panel is visible.
	 */
	public void stateChanged2(boolean visible);
}
