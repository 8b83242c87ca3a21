package com.solvirix.riskNav.view;

import com.ib.jolt.gui.TableHelper;

import java.util.Iterator;
import java.util.Map;

import riskfeed.api.AccountITF;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;

/**
 * Merges fee updates into the table model and chooses a full structure rebuild or a data-only
 * refresh.
 */
class RebuildTableTask implements Runnable
{
	// final variables
	final Map feeMap;
	final ExposureTableModel table;

	/**
	 * Constructor
	 * 
	 * @param tableModel - parent table model
	 * @param feeMap - map of exposure fees by account
	 */
	RebuildTableTask (ExposureTableModel tableModel, Map feeMap)
	{
		// assign members
		this.table = tableModel;
		this.feeMap = feeMap;
	}

	/**
	 * Rebuilds data and table structures
	 */
	@Override
	public void run ()
	{
		boolean addedRows = false;
		boolean addedColumns = false;

		for (Iterator<Map.Entry<AccountITF, ExposureFeeMap>> iterator = feeMap.entrySet ().iterator (); iterator.hasNext (); )
		{		
			// add the row to the collection by putting into the map
			Map.Entry<AccountITF, ExposureFeeMap> entry = iterator.next ();
			AccountITF account = entry.getKey ();
			// Keys made of equal accounts replace the row; a changed display name does not add
			// one.
			AccountDisplayKey rowKey = new AccountDisplayKey (account.account (),account.displayName ());

			// A null return from put means a new account, which changes the row count.
			if (table.rowMap.put (rowKey, new ExposureFeeMap (entry.getValue ())) == null)
			{
				addedRows = true;
			}
			
			// Any fee key not seen before adds a column.
			if (table.columnKeySet.addAll (entry.getValue ().keySet ())) 
			{
				addedColumns = true;
			}
		}
		
		// rebuild structure if rows or columns were added, otherwise only refresh data
		if (addedRows || addedColumns) 
		{
			// New rows or columns require rebuilding the structure; otherwise refreshing values is
			// enough.
			ExposureTableModel.refresh (table);
		}
		else
		{
			table.fireTableDataChanged ();
		}
		// Column widths are repacked after every update.
		TableHelper.pack (ChargedExposureFeeContent.getTable (table.parent), TableHelper.PackPolicy.MAXWIDTH, 4, 2, false);
	}
}
