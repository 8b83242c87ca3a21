/*
 * Calls undo on the handler's view store; MarginDataHandler.submit schedules it.
 */
package com.solvirix.riskNav.view.main;

class ViewFinishTask implements Runnable
{
	final MarginDataHandler owner;

	ViewFinishTask(MarginDataHandler owner) {
		this.owner = owner;
	}

	@Override
    public void run() {
		owner.view.undo();
	}

}
