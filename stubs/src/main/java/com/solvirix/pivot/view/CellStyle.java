/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellStyle. */
package com.solvirix.pivot.view;

public class CellStyle {
}
