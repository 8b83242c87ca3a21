/* Stand-in for the pivot-grid library (com.solvirix.pivot): Rectangles. */
package com.solvirix.pivot.view;

public class Rectangles {
}
