/*
 * A dynamic list of menu options whose preferred width is never set below 250, with the height
 * passed through unchanged.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.DynamicListComponent;

import java.awt.Dimension;

class MinWidthDynamicList extends DynamicListComponent<MenuOption> {

	final CountryEditorPanel context;


	MinWidthDynamicList(CountryEditorPanel mx, boolean storeInOrder, Long maxAudit) {

		super(storeInOrder, maxAudit);
		context = mx;
	}


	@Override
	public void setPreferredSize(Dimension size) {

		int w = size.width;

		if(w < 250)			// Enforce a minimum width of 250.
			w = 250;
		else
			w = size.width;

		// The caller's Dimension is changed in place, so a width of 100 becomes 250 in the
		// caller's object too.
		size.width = w;
		super.setPreferredSize(size);
	}

}
