/* Stand-in for the pivot-grid library (com.solvirix.pivot): RectangleUtil, rectangle helpers of the header mouse handling. */
package com.solvirix.pivot.view;

import java.awt.Rectangle;

public class RectangleUtil {

	/** Shrinks the rectangle by <code>d</code> on each side (grows it for a negative d). */
	public static void adjust(Rectangle r, int d) {
		r.grow(-d, -d);
	}
}
