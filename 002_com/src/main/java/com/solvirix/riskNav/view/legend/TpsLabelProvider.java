/*
 * Supplies per-dataset labels and switches the aggregation warning on or off.
 */
package com.solvirix.riskNav.view.legend;

public interface TpsLabelProvider {

  String labelFor(PriceScanPlot.DatasetId dataset);

  void setAggregationWarning(boolean shown);
}
