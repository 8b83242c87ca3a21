/*
 * Timer task whose run hands a ShowPanelTask built from this task to Messages.post.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.Messages;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
	
	final LoadingOverlay parent;
	RefreshTimerTask(LoadingOverlay parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		Messages.post(new ShowPanelTask(this), -100);
	}
	
}
