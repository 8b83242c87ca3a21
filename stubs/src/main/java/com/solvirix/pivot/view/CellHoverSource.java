/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellHoverSource. */
package com.solvirix.pivot.view;

public interface CellHoverSource {
}
