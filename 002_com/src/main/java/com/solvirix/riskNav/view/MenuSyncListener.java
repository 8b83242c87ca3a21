package com.solvirix.riskNav.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Rebuilds the popup menu items whenever the combo model changes.
 */
class MenuSyncListener implements ListDataListener 
{
	// final variables
	final PopupComboButton owner;
	
	/**
	 * Constructor 
	 * @param owner - parent combo button
	 */
	private MenuSyncListener (PopupComboButton owner)
	{
		// assign parent
		this.owner = owner;
	}
	
	/**
	 * Respond to addition of element
	 * 
	 * @param event - list data event
	 */
	@Override
	public void intervalAdded (ListDataEvent event) 
	{
		// refresh menu items
		refresh ();
	}
	
	/**
	 * Respond to removal of element
	 * 
	 * @param event - list data event
	 */
	@Override
	public void intervalRemoved (ListDataEvent event) 
	{
		// refresh menu items
		refresh ();
	}

	/**
	 * Respond to update of model by replacing menu items
	 * 
	 * @param event - list data event
	 */
	@Override
	public void contentsChanged (ListDataEvent event) 
	{
		// refresh menu items
		refresh ();
	}
	
	/**
	 * Refreshes menu items from model
	 */
	private void refresh ()
	{
		// Old items lose the shared handler first so discarded items hold no listener; then items
		// are rebuilt and the button text refreshed.
		clearMenuItems ();
		addMenuItems ();
		updateButtonText ();
	}
	
	/*
	 * Remove items from popup menu
	 */
	private void clearMenuItems ()
	{
		for (JMenuItem item : PopupComboButton.getItems (owner))
		{
			item.removeActionListener (PopupComboButton.getMouseHandler (owner));
		}
		PopupComboButton.getItems (owner).clear ();
	}
	
	/*
	 * Add items to popup menu 
	 */
	private void addMenuItems ()
	{
		PopupComboButton.getItems (owner).addAll (buildMenuItems ());
		
		for (JMenuItem item : PopupComboButton.getItems (owner))
		{
			item.addActionListener (PopupComboButton.getMouseHandler (owner));
		}
		// Minimum and maximum row counts both equal the item count, so the popup shows every item
		// without scrolling.
		PopupComboButton.getPopupMenu (owner).setListItems (PopupComboButton.getItems (owner));
		PopupComboButton.getPopupMenu (owner).setMinPopupRowCount (PopupComboButton.getItems (owner).size ());
		PopupComboButton.getPopupMenu (owner).setMaxPopupRowCount (PopupComboButton.getItems (owner).size ());
	}
	
	/**
	 * @return list of menu items that correspond to
	 * combo box model elements
	 */
	private List <JMenuItem> buildMenuItems ()
	{
		int size = PopupComboButton.getComboModel (owner).getSize ();
		List <JMenuItem> items = new ArrayList<> (size);
		
		for (int index = 0; index < size; index++)
		{
			Object o = PopupComboButton.getComboModel (owner).getElementAt (index);
			// Menu text comes from toString, the same text MenuItemListener matches on.
			items.add (new JMenuItem (o.toString ()));
		}
		return items;
	}
	
	/**
	 * Update the button text to match selected item's text
	 */
	private void updateButtonText ()
	{
		Object selected = PopupComboButton.getComboModel (owner).getSelectedItem ();
		
		// With no selection the button keeps its previous text.
		if (selected != null) 
		{
			PopupComboButton.getButton (owner).setText (selected.toString ());
		}
	}
 }
