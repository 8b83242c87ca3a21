/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellMouseHandler, the mouse handling of a header's cells. */
package com.solvirix.pivot.view;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface CellMouseHandler extends MouseListener, MouseMotionListener {
}
