package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Copies a popup menu pick into the combo model and passes the event on to the owner.
 */
class MenuItemListener implements ActionListener 
{
	// final variables
	final PopupComboButton owner;
	
	/**
	 * Constructor 
	 * @param owner - parent combo button
	 */
	private MenuItemListener (PopupComboButton owner) 
	{
		// assign parent
		this.owner = owner;
	}

	/**
	 * Respond to selection of item by selecting the matching model element and 
	 * firing an action event
	 * 
	 * @param event - action event 
	 */
	@Override
	public void actionPerformed (ActionEvent event) 
	{
		// use text from selection to update list selection
		JMenuItem item = (JMenuItem) event.getSource ();

		// Selection is updated before the owner fires, so listeners see the new item.
		selectItemByText (item.getText ());
		owner.fireActionPerformed (event);
	}
	
	/**
	 * Select item in drop down list with matching text
	 * 
	 * @param text - text of selected menu item
	 */
	private void selectItemByText (String text)
	{
		for (int index = 0, end = PopupComboButton.getComboModel (owner).getSize (); index < end; index++)
		{
			// find element by text in model
			Object toSave = PopupComboButton.getComboModel (owner).getElementAt (index);

			// Matching is by toString text; with duplicate texts the first element wins, and with
			// no match the selection is unchanged.
			if (toSave.toString ().equals (text))
			{
				PopupComboButton.getComboModel (owner).setSelectedItem (toSave);
				break;
			}
		}
	}
}
