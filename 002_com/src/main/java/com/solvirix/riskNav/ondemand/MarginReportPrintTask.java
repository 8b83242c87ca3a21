/*
 * Runnable that shows report text in a message dialog over the main frame, under the given title.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.DialogFactory;

final class MarginReportPrintTask implements Runnable {

	final StringBuilder builder;
		
	final String title;
	
	MarginReportPrintTask(StringBuilder builder, String title) {
		this.builder = builder;
		this.title = title;
	}
	
	@Override
	public void run() {
		// The builder is converted only when this runs, so later appends are included.
		DialogFactory.showMessage(DialogFactory.getMainFrame(),builder.toString(), title);
	}
	
}
