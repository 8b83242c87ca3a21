/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontChangeListener, told when the font size changes. */
package com.solvirix.pivot.view;

public interface FontChangeListener {

	void updateFonts();
}
