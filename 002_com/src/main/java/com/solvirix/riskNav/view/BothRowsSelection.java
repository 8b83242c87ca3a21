/*
 * Picks the rows to remove from the not-included pane: every list index whose item's missing
 * status is BOTH. SelectionAction calls selectedRows when its action fires and passes the result
 * to NotIncludedPane.removeSelected.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.ContractMissingStatus;
import com.solvirix.riskNav.model.ResolvModel;

import java.util.ArrayList;
import java.util.List;

class BothRowsSelection extends SelectionAction 
{
	// package member variables
	final NotIncludedPane panel;
	
	/**
	 * Constructor
	 * 
	 * @param panel - parent pane
	 * @param model - portfolio
	 */
	BothRowsSelection (NotIncludedPane panel, Portfolio model) 
	{
		// call super
		super (panel, model);
		this.panel = panel;
	}
	
	/**
	 * @return array of selected rows
	 */
	@Override
	public int [] selectedRows () 
	{
		// exclude each item
		int [] rows = new int [0];
		int size 	= NotIncludedPane.modelOf (panel).getSize ();
		
		// An empty list skips the scan and returns the zero-length array.
		if (size > 0)
		{
			List<Integer> toExclude = new ArrayList<> (size);
			
			for (int index = 0; index < size; index++)
			{
				ContractMissingStatus item = NotIncludedPane.modelOf (panel).getElementAt (index);
			
				// Calling equals on the constant keeps a null status from throwing. Example:
				// statuses [BOTH, REPORT, BOTH] give rows {0, 2}.
				if (ResolvModel.MISSING.BOTH.equals (item.getMissing ()))
				{
					toExclude.add (index);
				}
			}

			rows = new int [toExclude.size ()];

			for (int index = 0; index < rows.length; index++)
			{
				rows [index]  = toExclude.get (index);
			}
		}
		return rows;
	}
}
