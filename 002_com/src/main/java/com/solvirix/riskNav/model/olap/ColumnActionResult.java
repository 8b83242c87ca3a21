/*
 * Immutable outcome of a column action: whether it succeeded, and the column text that error
 * dialogs show, read through static accessors.
 */
package com.solvirix.riskNav.model.olap;

class ColumnActionResult {
	
	private final boolean success;
	private final String message;
	
	public ColumnActionResult(final boolean success, final String message) {
		this.success = success;
		this.message = message;
	}
	
	static boolean isSuccess(final ColumnActionResult me) {
		return me.success;
	}
	static String getMessage(final ColumnActionResult me) {
		return me.message;
	}
}
