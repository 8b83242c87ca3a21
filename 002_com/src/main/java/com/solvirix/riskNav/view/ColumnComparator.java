package com.solvirix.riskNav.view;

import java.util.Comparator;

/**
 * Sorts rows by column: 0 account, 1 display name, 2 and above fee columns.
 */
class ColumnComparator implements Comparator <AccountDisplayKey> 
{
	// package member variables
	final int column;
	final boolean ascending;
	final ExposureTableModel table;
	
	/**
	 * Constructor
	 * 
	 * @param table - parent table model
	 * @param column - column to sort by
	 * @param ascending - true if ascending
	 */	
	ColumnComparator (ExposureTableModel table, int column, boolean ascending)
	{
		// assign view and sort parameters
		this.table = table;
		this.column = column;
		this.ascending = ascending;
	}

	@Override
	public int compare (AccountDisplayKey item1, AccountDisplayKey item2) 
	{
		int result = 0;
			
		switch (column)
		{
			// Returns here at once; column 1 breaks out and reaches the fee step, which it skips
			// because its index is negative.
			case 0 :  // sort by account
			{
				result = ExposureTableModel.compareStrings (table, item1.getAccount (), item2.getAccount (), ascending);
				return result;
			}
			
			case 1 :  // sort by name
			{
				result = ExposureTableModel.compareStrings (table, item1.getDisplayName (), item2.getDisplayName (), ascending);
				break;
			}
			
			default :
				break;
		}
					
		// compare fees of the column's key when sorting by a fee column
		int columnIndex = column - 2;
			
		if (columnIndex > -1)
		{				
			if (columnIndex < table.columnKeys.size ())
			{
				String column = table.columnKeys.get (columnIndex);
			
				// Both rows must be in rowMap, or get returns null and this throws.
				Double feeAsDouble1 = table.rowMap.get (item1).get (column);
				Double feeAsDouble2 = table.rowMap.get (item2).get (column);
				
				result = ExposureTableModel.compareDoubles (table, feeAsDouble1, feeAsDouble2, ascending);
			}
		}
		return result;
	}
}
