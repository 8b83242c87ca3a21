/* Stand-in for the pivot-grid library (com.solvirix.pivot): DataModelDrill, a grid model read by data column (the columns of the result). */
package com.solvirix.pivot.model;

public interface DataModelDrill {

	/** The data column shown in a table column, -1 for a header column. */
	int convertColumnIndex(int column);

	DataColumns getColumnModel();

	interface DataColumns {
		DataColumn getColumn(int dataColumn);
	}

	interface DataColumn {
		/** Unique name of the column's measure, null if it has none. */
		String getMeasureName();
	}
}
