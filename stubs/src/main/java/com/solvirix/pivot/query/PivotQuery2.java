/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotQuery2, the MDX query of one report. */
package com.solvirix.pivot.query;

public class PivotQuery2 extends Query {

	public PivotQuery2() {
	}

	public PivotQuery2(String text) {
		super(text);
	}
}
