/*
 * Holds the latest calculation method and error list for a beta calculation panel. setResult
 * stores both and schedules a task whose visibility value is BetaCalculationPanel.hasEntries of
 * the errors. logErrors writes both to the log.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.riskNav.util.Messages;

import java.util.Arrays;
import java.util.List;

class CalculationStatus {
	private List<String> errors;
	private CalculationMethod method;
	final BetaCalculationPanel owner;

	CalculationStatus(BetaCalculationPanel bcp) {
		owner = bcp;
	}

	/**
	 * Synchronized with snapshot, so readers never see a method from one result paired with errors
	 * from another.
	 */
	public synchronized void setResult( CalculationMethod method, List<String> errors) {
		this.errors = errors;
		this.method = method;
		notifyView();
	}

	public void logErrors() {
		final int flag = AccordionPanel.getSecondaryFlag();
		// The pair is copied under the lock in one step, and the rest of the method works on that
		// copy.
		final Object[] contents = snapshot();
		final CalculationMethod method = (CalculationMethod) contents[0];
		final List<String> errors = (List<String>) contents[1];
		final String methodText;
		// Only the nonzero-flag branches check for null, logging null for a missing method or
		// list.
		if (flag != 0) {
			methodText = method == null ? null : method.serialize();
		} else {
			methodText = method.serialize();
		}
		final String errorText;
		if (flag != 0) {
			errorText = errors == null ? null : Arrays.toString( errors.toArray());
		} else {
			errorText = Arrays.toString( errors.toArray());
		}
		LogWriter.Info( this, new Object[] {"Errors with beta calculation.", methodText, errorText});
	}

	private synchronized Object[] snapshot() {
		return new Object[] {method, errors};
	}

	private synchronized void notifyView() {
		Messages.execute( new VisibilityTask( this, BetaCalculationPanel.hasEntries( errors)), -100L);
	}

}
