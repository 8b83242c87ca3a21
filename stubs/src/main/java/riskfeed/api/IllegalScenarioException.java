// Stand-in for the host's risk feed API: riskfeed.api.IllegalScenarioException, thrown for a scenario the feed refuses.
package riskfeed.api;

public class IllegalScenarioException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalScenarioException(String message) {
		super(message);
	}
}
