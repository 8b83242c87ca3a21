/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellStyleProvider. */
package com.solvirix.pivot.view;

public interface CellStyleProvider {
}
