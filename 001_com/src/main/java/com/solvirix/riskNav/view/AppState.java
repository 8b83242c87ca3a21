package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.Messages;

/**
 * The state of the plug-in's session as the panels of the window see it: the session token and
 * state they take their regular path on, and the record of the features the user touches.
 */
public final class AppState {

	/**
	 * token() and getState() both answer this one constant.
	 */
	private static final String STATE = "active";

	private AppState() {
	}

	public static String token() {
		return STATE;
	}

	public static String getState() {
		return STATE;
	}

	/** Reports the use of a feature to the host. */
	public static void recordEvent(String featureKey) {
		// The key is passed on to Messages unchanged.
		Messages.logEvent(featureKey);
	}
}
