/*
 * Chooses which combo box row to select when the user types a character, so keyboard navigation
 * cycles through items that start with that letter. It finds the current selection's row, then
 * searches forward for an item whose text, with a leading "<html>" removed and lowercased, starts
 * with the typed character. The search wraps to the top and ends at the current row; -1 means
 * nothing matched.
 */
package com.solvirix.riskNav.util;

import java.io.Serializable;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxKeySelectionManager implements JComboBox.KeySelectionManager, Serializable {

    /**
     * Constructs an instance of this class.
     */
    public ComboBoxKeySelectionManager() {
    }

    /* (non-Javadoc)
     * @see javax.swing.JComboBox.KeySelectionManager#selectionForKey(char, javax.swing.ComboBoxModel)
     */
    @Override
    public int selectionForKey(char ch, ComboBoxModel model) 
    {
        // Stays -1 when nothing is selected or the selected object is not found, so the forward
        // scan starts at row 0 and the wrap scan is skipped.
        int index = -1;
        Object selectedItem = model.getSelectedItem();
        
        if (selectedItem != null) 
        {
            for (int j = 0, end = model.getSize(); j < end; j++) 
            {
                // Identity comparison, so only the very instance the model reports as selected is
                // found, not an equal copy.
                if (selectedItem == model.getElementAt(j)) 
                {
                	index = j;
                    break;
                }
            }
        }

        // Lowercasing the typed key makes matching case-insensitive, e.g. 'B' looks for 'b'.
        char lookFor = ("" + ch).toLowerCase().charAt(0);

        // Example with 5 rows and row 2 selected: rows 3 and 4 are checked here, then rows 0, 1
        // and 2 in the wrap loop.
        for(int i = index + 1, end = model.getSize(); i < end; i++) 
        {
            Object element = model.getElementAt(i);
            
            if (element != null)
            {
            	String string = stripHtml(element.toString());
                
            	if (string == null)
            	{
            		continue;
            	}
            	
            	string = stripHtml(element.toString()).toLowerCase();
                
            	if (string.length() > 0) 
            	{
            		char startingLetter = string.charAt(0);
            		
            		if (startingLetter == lookFor) 
            		{
            			return i;
            		}
            	}
            }
        }
        
        // Includes the selected row itself, so when it is the only match it stays selected rather
        // than returning -1.
        for (int i = 0; i <= index; i++) 
        {
            Object element = model.getElementAt(i);
            
            if (element != null)
            {
            	String string = stripHtml(element.toString());
                
            	if (string == null)
            	{
            		continue;
            	}
            	
            	string = stripHtml(element.toString()).toLowerCase();
                
            	if (string.length() > 0) {
            		char startingLetter = string.charAt(0);
            		
            		if (startingLetter == lookFor) 
            		{
            			return i;
            		}
            	}
            }
        }
        
        return -1;
    }

    
    private String stripHtml(String myStr)
    {
    	// Case-sensitive check; 6 is the length of "<html>", so "<html>Apple" becomes "Apple" and
    	// matches 'a'.
    	if (myStr.startsWith("<html>"))
    	{
    		return myStr.substring(6);
    	}
    	
    	return myStr;
    }
}
