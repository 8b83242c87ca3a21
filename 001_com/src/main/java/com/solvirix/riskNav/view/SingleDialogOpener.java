package com.solvirix.riskNav.view;

import com.solvirix.riskNav.RiskNavFrame;

import java.awt.Window;

/**
 * Keeps at most one dialog of a portfolio window open; the dialog's closing clears it (see
 * ClosedResetListener) and the window's closing releases it.
 */
public class SingleDialogOpener {

	private final RiskNavFrame frame;
	private Window dialog;

	public SingleDialogOpener(RiskNavFrame frame) {
		this.frame = frame;
	}

	/** Closes the open dialog, if any. */
	public void release() {
		Window d = dialog;
		dialog = null;
		if (d != null)
			d.dispose();
	}

	static void setDialog(SingleDialogOpener opener, Window dialog) {
		opener.dialog = dialog;
	}
}
