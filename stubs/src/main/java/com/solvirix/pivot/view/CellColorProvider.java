/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellColorProvider. */
package com.solvirix.pivot.view;

public interface CellColorProvider {
}
