/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellPosition. */
package com.solvirix.pivot.view;

public class CellPosition {
}
