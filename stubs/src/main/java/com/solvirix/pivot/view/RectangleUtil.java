/* Stand-in for the pivot-grid library (com.solvirix.pivot): RectangleUtil. */
package com.solvirix.pivot.view;

public class RectangleUtil {
}
