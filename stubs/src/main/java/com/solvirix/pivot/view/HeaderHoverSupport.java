/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderHoverSupport, creates header hover controllers. */
package com.solvirix.pivot.view;

public final class HeaderHoverSupport {

	private HeaderHoverSupport() {
	}

	public static HeaderHoverController create(HeaderAdapter adapter) {
		return new HeaderHoverController(adapter);
	}
}
