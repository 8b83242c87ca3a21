/*
 * Shows the overlay's loading widget, but only if loading is still flagged when this runs.
 */
package com.solvirix.riskNav.view;

class ShowPanelTask implements Runnable
{
  final RefreshTimerTask owner;

  ShowPanelTask(RefreshTimerTask owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    if (!LoadingOverlay.loadingFlagOf(owner.parent).get())
      return;
    LoadingOverlay.loadingWidgetOf(owner.parent).setVisible(true);
  }
}
