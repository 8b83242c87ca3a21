package com.solvirix.riskNav.view.manualbeta;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * A simple marker for the row sorter that the table is unsorted.
 */
class UnsortedSortKey extends RowSorter.SortKey {
	/**
	 * Shared instance for column 0; callers compare against or reuse this single key.
	 */
	private static UnsortedSortKey unsortedKey = new UnsortedSortKey();

	UnsortedSortKey() {
		super( 0, SortOrder.UNSORTED);
	}

	/**
	 * @return sort key representing unsorted state for table
	 */
	static UnsortedSortKey getUnsortedKey() {
		return unsortedKey;
	}
}
