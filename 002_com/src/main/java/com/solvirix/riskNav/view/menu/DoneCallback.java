/*
 * Notified by MoveReferenceAction.execute once its move finishes or throws.
 */
package com.solvirix.riskNav.view.menu;

public interface DoneCallback
{
	void onComplete();
}
