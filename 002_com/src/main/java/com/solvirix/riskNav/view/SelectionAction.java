package com.solvirix.riskNav.view;

import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Base for buttons that drop rows from the not-included list; subclasses only decide which row
 * indexes are passed on.
 */
abstract class SelectionAction implements ActionListener 
{
	// private member variables
	private Portfolio model;
	
	// package member variables
	final NotIncludedPane parent;
	
	/**
	 * Constructor
	 * 
	 * @param parent - parent pane
	 * @param model - portfolio
	 */
	public SelectionAction (NotIncludedPane parent, Portfolio model) 
	{
		// assign parent and model
		this.parent = parent;
		this.model = model;
	}

	/**
	 * Responds to action button
	 * 
	 * @param event - action event
	 */
	@Override
	public void actionPerformed (ActionEvent event) 
	{
		// Row indexes are taken when the button fires, so they reflect the list as it stands at
		// that moment.
		NotIncludedPane.removeSelected (parent, selectedRows(), model);
	}
	
	/**
	 * @return array of row indexes to exclude
	 */
	public abstract int [] selectedRows ();
}
