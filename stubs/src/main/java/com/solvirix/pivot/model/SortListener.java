/* Stand-in for the pivot-grid library (com.solvirix.pivot): SortListener. */
package com.solvirix.pivot.model;

public interface SortListener {
}
