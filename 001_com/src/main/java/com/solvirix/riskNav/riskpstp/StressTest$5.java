package com.solvirix.riskNav.riskpstp;

import com.ib.jolt.util.LogWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Exit listener */
class StressTest$5 implements ActionListener {
	/* fields */
	final StressTest	owner;

	/* constructors */
	StressTest$5(StressTest owner) {
		this.owner = owner;
	}

	/* methods */
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			// System.exit is called through reflection, and any failure, such as a security
			// refusal, is only logged.
			System.class.getMethod("exit", Integer.TYPE).invoke(null, 0);
		} catch (Exception e2) {
			LogWriter.Error(this, e2);
		}
	}

}
