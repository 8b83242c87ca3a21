/*
 * Answers label and warning requests for one PlotOwner: labels come from its OSA series maps, and
 * the aggregation-warning toggle goes to PlotOwner.applyEnabled.
 */
package com.solvirix.riskNav.view.legend;

class DatasetLabelProvider
  implements TpsLabelProvider
{
  final PlotOwner owner;
  
  DatasetLabelProvider(PlotOwner owner)
  {
    this.owner = owner;
  }
  
  // Label of the first series with the given id, primary series first
  @Override
  public String labelFor(PriceScanPlot.DatasetId id)
  {
    for (OsaPlotSeries osa : PlotOwner.primaryOsaSeriesOf(this.owner).values()) {
      if ((osa != null) && (osa.datasetId == id)) {
        return osa.getLabel();
      }
    }
    for (OsaPlotSeries osa : PlotOwner.secondaryOsaSeriesOf(this.owner).values()) {
      if ((osa != null) && (osa.datasetId == id)) {
        return osa.getLabel();
      }
    }
    // An id found in neither map, or only in null entries, yields an empty label rather than null.
    return "";
  }
  
  @Override
  public void setAggregationWarning(boolean enabled)
  {
    PlotOwner.applyEnabled(this.owner, enabled);
  }
}
