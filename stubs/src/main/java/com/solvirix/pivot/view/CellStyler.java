/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellStyler. */
package com.solvirix.pivot.view;

public interface CellStyler {
}
