/*
 * Hides the overlay's loading widget unless the loading flag is set again by the time this runs.
 */
package com.solvirix.riskNav.view;

class HidePanelTask implements Runnable
{
  final LoadingOverlay owner;

  HidePanelTask(LoadingOverlay owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    if (LoadingOverlay.loadingFlagOf(owner).get())
      return;
    LoadingOverlay.loadingWidgetOf(owner).setVisible(false);
  }
}
