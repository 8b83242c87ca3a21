/*
 * Callback that receives every report state UndoRedoManager publishes.
 */
package com.solvirix.riskNav.view.main;

public interface ReportStateListener {
	void onStateChanged(ReportState state);
}
