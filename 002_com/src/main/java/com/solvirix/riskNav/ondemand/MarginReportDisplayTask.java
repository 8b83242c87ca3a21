/*
 * Runnable that shows report text in a message dialog over the main frame, under the given title.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.DialogFactory;

final class MarginReportDisplayTask implements Runnable {

	final StringBuilder builder;
		
	final String title;
	
	MarginReportDisplayTask(StringBuilder builder, String title) {
		this.builder = builder;
		this.title = title;
	}
	
	@Override
	public void run() {
		// The builder is read only when this runs, so anything appended after construction is
		// still shown.
		DialogFactory.showMessage(DialogFactory.getMainFrame(),builder.toString(), title);
	}
	
}
