/* Stand-in for the pivot-grid library (com.solvirix.pivot): LabelResolver, turns label texts into the HTML the grid's labels show. */
package com.solvirix.pivot.view;

public class LabelResolver {

	/** The text as HTML in the base font. */
	public static String resolve(String text) {
		return TextResolver.resolve(text);
	}
}
