/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderMouseHandler, the mouse handling of a pivot header (see HeaderMouseListener). */
package com.solvirix.pivot.view;

public interface HeaderMouseHandler extends HeaderMouseListener {
}
