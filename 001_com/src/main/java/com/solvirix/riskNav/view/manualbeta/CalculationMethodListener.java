/*
 * Sends each beta calculation request's method to the owner's calculation panel, with the
 * request's labels as errors only when that method equals the panel's current method.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.Objects;
import com.ib.risknav.beta.CalculationMethod;

import java.util.Collections;
import java.util.List;

/**
 * Handles incoming requests for beta calculations.
 *
  */
class CalculationMethodListener implements RequestListener {

	final BetaScenarioPanel owner;

	CalculationMethodListener(BetaScenarioPanel bsp) {
		owner = bsp;
	}

	@Override
	public void onRequest( BetaCalculationRequest r) {

		final CalculationMethod currentMethod = BetaScenarioPanel.getCurrentMethod( owner);
		final CalculationMethod requestMethod = r.getCalculationMethod();
		final boolean isCurrentUpdate = Objects.equals( currentMethod, requestMethod);
		List<String> errors;
		// Example: with current method A, a request for A passes its labels, while a request for B
		// passes an empty list.
		if (isCurrentUpdate) {
			errors = r.getLabels();
		} else {
			errors = Collections.emptyList();
		}
		BetaScenarioPanel.getCalculationPanel( owner).setCalculationMethod( requestMethod, errors);
	}
}
