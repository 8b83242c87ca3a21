/* Stand-in for the pivot-grid library (com.solvirix.pivot): MeasureChangeListener. */
package com.solvirix.pivot.model;

public interface MeasureChangeListener {
}
