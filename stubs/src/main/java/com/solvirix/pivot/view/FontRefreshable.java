/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontRefreshable, a component that sets its fonts again when the font size changes. */
package com.solvirix.pivot.view;

public interface FontRefreshable {

	void refreshFonts();
}
