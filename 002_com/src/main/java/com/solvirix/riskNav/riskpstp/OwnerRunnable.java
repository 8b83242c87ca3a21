package com.solvirix.riskNav.riskpstp;

/** Runnable that runs the task of its {@link SimplifiedPscanRequester} */
class OwnerRunnable implements Runnable {

	final private SimplifiedPscanRequester owner;

	/**
	 * Holds the requester for the thread's lifetime; each run calls its runTask again.
	 */
	OwnerRunnable(SimplifiedPscanRequester r) {
		this.owner = r;
	}

	@Override
	public void run() {
		owner.runTask();
	}
}
