package com.solvirix.riskNav.view.legend;

import java.awt.Cursor;

/**
 * Provides a cursor.
 */
public interface CursorProvider {
  /**
   * Returns the cursor to use.
   * 
   * @return the cursor
   */
  Cursor provideCursor();
}
