package com.solvirix.riskNav.view;

import com.solvirix.riskNav.db.Portfolio;

import java.util.stream.IntStream;

/**
 * Selects every row of the pane's list model.
 */
class AllRowsSelection extends SelectionAction 
{
	// package member variables
	final NotIncludedPane panel;
	
	/**
	 * Constructor
	 * 
	 * @param panel - parent pane
	 * @param model - portfolio
	 */
	AllRowsSelection (NotIncludedPane panel, Portfolio model) 
	{
		// call super
		super (panel, model);
		this.panel = panel;
	}
	
	/**
	 * @return array of all rows
	 */
	@Override
	public int [] selectedRows () 
	{
		// exclude each item
		int [] rows = new int [0];
		int start 	= NotIncludedPane.modelOf (panel).getSize ();
			
		// An empty model gives an empty array rather than calling IntStream with an empty range.
		if (start > 0)
		{
			start = 0;
			// For a size of 3 this yields {0, 1, 2}.
			rows = IntStream.range (start, NotIncludedPane.modelOf (panel).getSize ()).toArray ();
		}
		return rows;
	}
}
