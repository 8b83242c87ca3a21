/*
 * Runnable that defers a chart refresh: it captures the owner and the visibility and reset flags
 * at construction and passes them to PlotOwner.refreshChart when run.
 */
package com.solvirix.riskNav.view.legend;

class ChartRefreshTask
  implements Runnable
{
  final boolean visible;
  final boolean reset;
  final PlotOwner owner;
  
  ChartRefreshTask(PlotOwner owner, boolean isVisible, boolean isReset)
  {
    this.owner = owner;
    this.visible = isVisible;
    this.reset = isReset;
  }
  
  @Override
  public void run()
  {
    PlotOwner.refreshChart(this.owner, this.visible, this.reset);
  }
}
