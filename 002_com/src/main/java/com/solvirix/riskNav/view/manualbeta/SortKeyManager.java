/*
 * Holds the table's current sort key, starting from an UnsortedSortKey, and passes each accepted
 * key to the owner's beta model.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Tracks the current sort key and cycles through sort orders.
 */
class SortKeyManager {
	private static final SortOrder[] sortOrders = new SortOrder[] {
		SortOrder.UNSORTED,
		SortOrder.ASCENDING,
		SortOrder.DESCENDING
	};

	private RowSorter.SortKey sortKey;
	private BetaPivotTable owner;
	
	public SortKeyManager(BetaPivotTable betaPivotTable ) {
		sortKey = new UnsortedSortKey();
		this.owner = betaPivotTable;
	}

	public RowSorter.SortKey getSortKey() {
		return sortKey;
	}

	public void setSortKey( RowSorter.SortKey sortKey ) {
		// The shared unsorted key is compared by identity and ignored, leaving the previous key
		// and the model unchanged.
		if (sortKey ==UnsortedSortKey.getUnsortedKey()) return;
		this.sortKey = sortKey;
		owner.getBetaModel().setSortKey( this.sortKey );
	}

	/**
	 * A click on a new column always starts at ASCENDING; on the same column the order cycles
	 * UNSORTED, ASCENDING, DESCENDING and back.
	 */
	public SortOrder nextOrder( RowSorter.SortKey sortKey, int column ) {
		return column == sortKey.getColumn()
				? cycle( sortKey.getSortOrder())
				: SortOrder.ASCENDING;
	}

	private SortOrder cycle( SortOrder sortOrder ) {
		return sortOrders[( indexOf( sortOrder ) + 1 ) % sortOrders.length ];
	}

	private int indexOf( SortOrder sortOrder ) {
		for ( int i = 0; i < sortOrders.length; i++ ) {
			if ( sortOrder == sortOrders[ i ] ) {
				return i;
			}
		}

		// An order not in the table, such as null, gives index 3, and (3 + 1) % 3 = 1 selects
		// ASCENDING.
		return sortOrders.length;
	}
}
