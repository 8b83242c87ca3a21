/* Stand-in for the pivot-grid library (com.solvirix.pivot): FontUpdatable, a component that sets its fonts again when the font size changes (a FontAware that must say how). */
package com.solvirix.pivot.view;

public interface FontUpdatable extends FontAware {

	@Override
	void updateFont();
}
