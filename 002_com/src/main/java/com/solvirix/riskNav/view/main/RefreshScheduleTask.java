/*
 * Runs after a result is loaded; if the panel still has a tab, it schedules ViewUpdateTask later
 * with delayMs.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.Messages;

class RefreshScheduleTask implements Runnable
{
	final MarginRequestTask parent;

	RefreshScheduleTask(MarginRequestTask parent) {
		this.parent = parent;
	}

	@Override
    public void run()
	{
		if (parent.owner.panel.getTab() != null)
			Messages.scheduleLater(new ViewUpdateTask(this), parent.owner.delayMs);
	}

}
