/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellMouseHandler, the mouse handling of a header's cells. */
package com.solvirix.pivot.view;


public interface CellMouseHandler extends HeaderMouseListener {
}
