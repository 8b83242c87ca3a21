/*
 * Picks the combo box entry to select when a key is typed. It matches the key, ignoring case,
 * against the first character of each entry's text after a leading "<html>" is removed.
 */
package com.solvirix.riskNav.util;

import java.io.Serializable;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A straightforward implementation of KeySelectionManager.  Looping
 * through the elements, if the letter typed matches the first letter of
 * the toString().
 */
public class IssuerComparator implements JComboBox.KeySelectionManager, Serializable {
	
	@Override
	public int selectionForKey(char aKey, ComboBoxModel aModel) {
		int i, c;
		int currentSelection = -1;
		Object selectedItem = aModel.getSelectedItem();
		String v;
		String pattern;
		if(selectedItem != null) {
			for(i = 0,c = aModel.getSize(); i < c; i++) {
				// This is an identity comparison, so an equal but distinct object does not count
				// as the current selection.
				if(selectedItem == aModel.getElementAt(i)) {
					currentSelection = i;
					break;
				}
			}
		}
		pattern = ("" + aKey).toLowerCase();
		aKey = pattern.charAt(0);
		// Searches after the current selection first, then wraps to the top. With 5 entries and
		// index 2 selected, it checks 3, 4, then 0, 1, 2. With no selection it scans every entry
		// from 0, and the second loop does not run.
		for(i = ++currentSelection,c = aModel.getSize(); i < c; i++) {
			Object elem = aModel.getElementAt(i);
			if(elem != null) {
				v = stripHtml(elem.toString());
				if(v == null) {
					continue;
				}
				v = stripHtml(elem.toString()).toLowerCase();

				if(v.length() > 0 && aKey == v.charAt(0)) {
					return i;
				}
			} else {
				continue;
			}
		}
		for(i = 0,c = currentSelection; i < c; i++) {
			Object elem = aModel.getElementAt(i);
			if(elem != null) {
				v = stripHtml(elem.toString());
				if(v == null) {
					continue;
				}
				v = stripHtml(elem.toString()).toLowerCase();

				if(v.length() > 0 && aKey == v.charAt(0)) {
					return i;
				}
			} else {
				continue;
			}
		}
		// Returning -1 tells the combo box that no entry matches.
		return -1;
	}
	
	private String stripHtml(final String htmlString) {
		if(htmlString.startsWith("<html>")){
			return htmlString.substring(6);
		}
		return htmlString;
	}
}
