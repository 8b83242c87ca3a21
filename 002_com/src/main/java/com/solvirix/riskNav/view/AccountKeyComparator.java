package com.solvirix.riskNav.view;

import java.util.Comparator;

/**
 * Orders rows by account name.
 */
class AccountKeyComparator implements Comparator <AccountDisplayKey>
{
	// package member variables
	final ExposureTableModel owner;
	
	/**
	 * Constructor
	 * 
	 * @param owner - parent table model
	 */
	AccountKeyComparator (ExposureTableModel owner)
	{
		// assign parent
		this.owner = owner;
	}
	
	/**
	 * Compare two account keys by account name to determine
	 * row ordering
	 * 
	 * @param item1 - first account key
	 * @param item2 - second account key
	 * 
	 * @return negative, zero, or positive if left < = > right
	 */
	@Override
	public int compare (AccountDisplayKey item1, AccountDisplayKey item2)
	{
		// Neither account name may be null, or compareTo throws.
		return item1.getAccount ().compareTo (item2.getAccount ());
	}
}
