/*
 * Turns a refresh tick into a panel refresh posted through Messages.runLater with the panel's
 * session id, instead of running it on the calling thread.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.Messages;

class DeferredRefresh implements RefreshCallback
{
  final ExposureFeePanel epefPanel;

  DeferredRefresh(ExposureFeePanel epef)
  {
    this.epefPanel = epef;
  }

  /** Schedules a refresh of the panel. */
  @Override
  public void onRefreshTick()
  {
    Messages.runLater(this::runUpdate, ExposureFeePanel.sessionIdOf(epefPanel));
  }

  @Override
  public boolean hasPendingRefresh()
  {
    return false;
  }

  private void runUpdate()
  {
    epefPanel.requestRefresh();
  }
}
