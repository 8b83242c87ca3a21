/* Stand-in for the pivot-grid library (com.solvirix.pivot): ColumnActionHandler. */
package com.solvirix.pivot.model;

public interface ColumnActionHandler {
}
