/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellColorer. */
package com.solvirix.pivot.view;

public class CellColorer {
}
