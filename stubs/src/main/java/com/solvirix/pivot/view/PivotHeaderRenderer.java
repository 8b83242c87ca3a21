/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotHeaderRenderer. */
package com.solvirix.pivot.view;

public class PivotHeaderRenderer {
}
