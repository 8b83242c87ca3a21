/*
 * Runnable that calls PlotOwner.updateChart for the stored owner when executed.
 */
package com.solvirix.riskNav.view.legend;

class ChartUpdateTask
  implements Runnable
{
  final PlotOwner owner;
  
  ChartUpdateTask(PlotOwner owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void run()
  {
    PlotOwner.updateChart(this.owner);
  }
}
