/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotQuery, the MDX query of one report. */
package com.solvirix.pivot.query;

public class PivotQuery extends Query {

	public PivotQuery() {
	}

	public PivotQuery(String text) {
		super(text);
	}
}
