/* Stand-in for the pivot-grid library (com.solvirix.pivot): MeasureChangeListener, told when the user changes the measures shown. */
package com.solvirix.pivot.model;

public interface MeasureChangeListener {

	void applyRiskMeasure(String measureName, int bit, int position, int max);
}
