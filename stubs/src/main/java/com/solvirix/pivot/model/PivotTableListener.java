/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotTableListener. */
package com.solvirix.pivot.model;

public interface PivotTableListener {
}
