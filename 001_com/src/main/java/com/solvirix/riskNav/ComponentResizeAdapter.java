package com.solvirix.riskNav;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards resize and show events to the frame
 */
class ComponentResizeAdapter extends ComponentAdapter
{
  /**
   * The frame that receives every resize and show event.
   */
  final RiskNavFrame host;

  /**
   *
   * @param host
   *          frame to notify
   */
  ComponentResizeAdapter(RiskNavFrame host)
  {
    this.host = host;
  }


  @Override
  public void componentResized(ComponentEvent e)
  {
    // Only resize and show are forwarded; move and hide keep the no-op defaults.
    host.onResized(e);
  }

  @Override
  public void componentShown(ComponentEvent e)
  {
    host.applySettingsAndShow();
  }

}
