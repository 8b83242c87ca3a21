/* Stand-in for the pivot-grid library (com.solvirix.pivot): HeaderMouseListener, the mouse handling of a header; a header renderer asks it for the hover colour. */
package com.solvirix.pivot.view;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface HeaderMouseListener extends MouseListener, MouseMotionListener {

	default Color adjustColor(Color c) {
		return c;
	}

	default CellPosition getHoveredCell() {
		return null;
	}
}
