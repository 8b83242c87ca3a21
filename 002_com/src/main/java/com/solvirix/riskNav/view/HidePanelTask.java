package com.solvirix.riskNav.view;

class HidePanelTask implements Runnable
{
  final OverlayPane owner;

  HidePanelTask(OverlayPane owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    // Hides the widget only if visibility was not requested again in the meantime.
    if (OverlayPane.loadingFlagOf(owner).get())
      return;
    OverlayPane.loadingWidgetOf(owner).setVisible(false);
  }
}
