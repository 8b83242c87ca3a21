/* Stand-in for the pivot-grid library (com.solvirix.pivot): BranchFlags, the look a styler gives one grid cell (see CellPainter). */
package com.solvirix.pivot.view;

public class BranchFlags extends CellPainter {
}
