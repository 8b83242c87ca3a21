/* Stand-in for the pivot-grid library (com.solvirix.pivot): AxisSortHandler. */
package com.solvirix.pivot.model;

public interface AxisSortHandler {
}
