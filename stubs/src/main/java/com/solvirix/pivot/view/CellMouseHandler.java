/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellMouseHandler. */
package com.solvirix.pivot.view;

public interface CellMouseHandler {
}
