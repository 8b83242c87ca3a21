/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotSource, where a pivot table's MDX is run. */
package com.solvirix.pivot;

import com.solvirix.pivot.olap.MyResult;

public abstract class PivotSource {

	/** Runs the MDX text and reads its result. */
	public abstract MyResult execute(String mdx);

	public abstract void close();
}
