/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotHeaderListener. */
package com.solvirix.pivot.view;

public interface PivotHeaderListener {
}
