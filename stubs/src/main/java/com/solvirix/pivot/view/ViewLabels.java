/* Stand-in for the pivot-grid library (com.solvirix.pivot): ViewLabels, texts the grid shows. */
package com.solvirix.pivot.view;

public class ViewLabels {

	/** The text of a cell that waits for its value. */
	public static final String placeholderText = "...";
}
