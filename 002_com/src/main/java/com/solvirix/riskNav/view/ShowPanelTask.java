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
    // Shows the loading widget only if the overlay is still flagged visible when this task runs.
    if (!OverlayPane.loadingFlagOf(owner.owner).get())
      return;
    OverlayPane.loadingWidgetOf(owner.owner).setVisible(true);
  }
}
