package com.solvirix.riskNav.riskpstp;

/** Updates the interface on test status*/
class StressTest$7 implements Runnable {
	/* fields */
	final StressTest	owner;
	final boolean		enabled;

	/* constructors */
	StressTest$7(StressTest owner, boolean enabled) {
		this.owner = owner;
		this.enabled = enabled;
	}

	/* methods */
	@Override
	public void run() {
		// Start and Exit are always enabled together, and Stop is always enabled exactly when they
		// are disabled.
		StressTest.getStartButton(this.owner).setEnabled(this.enabled);
		StressTest.getExitButton(this.owner).setEnabled(this.enabled);
		StressTest.getStopButton(this.owner).setEnabled(!this.enabled);
	}

}
