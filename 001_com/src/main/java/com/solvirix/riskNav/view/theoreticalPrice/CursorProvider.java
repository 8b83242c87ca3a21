package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.Cursor;

/** A chart entity that asks for its own mouse cursor while the mouse is over it. */
public interface CursorProvider {
    /**
     * Returns the cursor this entity wants while the mouse is over it.
     */
    Cursor getCursor();
}
