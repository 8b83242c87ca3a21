/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellHoverTrackers. */
package com.solvirix.pivot.view;

public class CellHoverTrackers {
}
