/*
 * Declares a single no-argument refresh operation.
 */
package com.solvirix.riskNav.db;

public interface Refreshable {

	void refresh();
}
