/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellHoverTracker. */
package com.solvirix.pivot.view;

public class CellHoverTracker {
}
