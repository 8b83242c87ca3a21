/*
 * On an activated hyperlink, scrolls the panel's view to the reference named by the link
 * description.
 */
package com.solvirix.riskNav.view;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkScroller implements HyperlinkListener
{
  final ExposureFeePanel2 pane;

  HyperlinkScroller(ExposureFeePanel2 pane)
  {
    this.pane = pane;
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent event)
  {
    if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
      return;
    // substring(1) drops the first character, so a description "#fees" scrolls to "fees".
    String room = event.getDescription().substring(1);
    ExposureFeePanel2.viewOf(pane).scrollToReference(room);
  }
}
