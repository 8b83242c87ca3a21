/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontAware, a component that sets its fonts again when the font size changes. */
package com.solvirix.pivot.view;

public interface FontAware {

	default void updateFont() {
		updateFonts();
	}

	default void updateFonts() {
	}
}
