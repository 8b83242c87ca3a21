/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotGrid. */
package com.solvirix.pivot.view;

public class PivotGrid {
}
