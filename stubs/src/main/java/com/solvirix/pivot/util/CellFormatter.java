/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellFormatter. */
package com.solvirix.pivot.util;

public class CellFormatter {
}
