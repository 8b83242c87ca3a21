/* Stand-in for the pivot-grid library (com.solvirix.pivot): Rectangles, rectangle helpers of the header mouse handling (see RectangleUtil). */
package com.solvirix.pivot.view;

import java.awt.Rectangle;

public class Rectangles extends RectangleUtil {

	public static void inset(Rectangle r, int d) {
		adjust(r, d);
	}
}
