/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellColorer, gives the style of a grid cell. */
package com.solvirix.pivot.view;

public interface CellColorer extends CellStyleProvider {
}
