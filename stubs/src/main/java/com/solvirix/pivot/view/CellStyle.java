/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellStyle, the look a styler gives one grid cell (see CellPainter); the branch flags a cell styler fills. */
package com.solvirix.pivot.view;

public class CellStyle extends BranchFlags {
}
