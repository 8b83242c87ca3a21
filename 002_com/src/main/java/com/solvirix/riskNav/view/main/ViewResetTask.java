package com.solvirix.riskNav.view.main;

class ViewResetTask implements Runnable
{
	final MarginDataHandler owner;

	ViewResetTask(MarginDataHandler owner) {
		this.owner = owner;
	}

	@Override
    public void run() {
		// Runs the view reset for a new request.
		owner.view.redo();
	}

}
