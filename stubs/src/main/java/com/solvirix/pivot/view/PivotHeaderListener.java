/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotHeaderListener, the mouse handling of a header's cells. */
package com.solvirix.pivot.view;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface PivotHeaderListener extends MouseListener, MouseMotionListener {
}
