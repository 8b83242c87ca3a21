package com.solvirix.riskNav.view.main;

class ViewResetTask implements Runnable
{
	final MarginDataHandler owner;

	ViewResetTask(MarginDataHandler owner) {
		this.owner = owner;
	}

	@Override
    public void run() {
		// A canceled request: shows again the view from before its submit.
		owner.view.redo();
	}

}
