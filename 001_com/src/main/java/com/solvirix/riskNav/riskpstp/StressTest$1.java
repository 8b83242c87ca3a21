package com.solvirix.riskNav.riskpstp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Dispatches the button actions to the stress test */
class StressTest$1 implements ActionListener {
	/* fields */
	final StressTest	owner;

	/* constructors */
	StressTest$1(StressTest owner) {
		this.owner = owner;
	}

	/* methods */
	/**
	 * Invokes the function matching the pressed button.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Buttons are matched by identity, so a source that is none of the four buttons is ignored
		// without error.
		Object source = e.getSource();
		
		// Only one branch runs per event; the order of the checks matters only if two getters ever
		// return the same button.
		if (source == StressTest.getStartButton(this.owner)) {
			
			StressTest.startTest(this.owner);
		}
		
		else if (source == StressTest.getStopButton(this.owner)) {
			
			StressTest.stopTestRun(this.owner);
		}
		
		else if (source == StressTest.getSaveButton(this.owner)) {
			
			StressTest.saveResults(this.owner);
		}
		
		else if (source == StressTest.getExitButton(this.owner)) {
			
			StressTest.exitTest(this.owner);
		}
	}

}
