/*
 * Runnable that shows a warning dialog over the main frame for a missing margin result.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.DialogFactory;

final class MissingMarginResultWarningTask implements Runnable {

	final String message;
		
	MissingMarginResultWarningTask(String message) {
		this.message = message;
	}
	
	@Override
	public void run() {
		// The localized MissingMarginResultWarning text goes first and the stored message second.
		DialogFactory.showWarning(DialogFactory.getMainFrame(), DialogFactory.getText("MissingMarginResultWarning"), message);
	}
	
}
