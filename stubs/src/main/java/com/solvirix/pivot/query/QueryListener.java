/* Stand-in for the pivot-grid library (com.solvirix.pivot): QueryListener, told by the table when its query runs (a new query: a reset). */
package com.solvirix.pivot.query;

public interface QueryListener {

	/** The table got a new query (taken at <code>timestamp</code>). */
	default void scheduleReset(long timestamp, String reportKey) {
	}

	/** The query is about to run again. */
	default void captureEditor(long timestamp, String reportKey) {
	}

	/** The query's result is shown. */
	default void scheduleApply(long timestamp, String reportKey) {
	}
}
