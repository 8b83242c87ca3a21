/* Stand-in for the pivot-grid library (com.solvirix.pivot): RowKeyBuilder. */
package com.solvirix.pivot.model;

public interface RowKeyBuilder {
}
