package com.solvirix.riskNav.view;

import com.solvirix.riskNav.db.Portfolio;

/**
 * Passes on the rows the user has highlighted in the list.
 */
class SelectedRowsSelection extends SelectionAction 
{
	// package member variables
	final NotIncludedPane panel;
	
	/**
	 * Constructor
	 * 
	 * @param panel - parent pane
	 * @param model - portfolio
	 */ 
	SelectedRowsSelection (NotIncludedPane panel, Portfolio model) 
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
		
		// With an empty model an empty array is returned even if the list reports selections.
		if (NotIncludedPane.modelOf (panel).getSize () > 0)
		{
			rows = NotIncludedPane.listOf (panel).getSelectedIndices ();
		}
		return rows;
	}
}
