package com.solvirix.riskNav.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This listener, which shows the list's popup menu on the popup trigger when the list
 * has entries.
 */
class  PopupTriggerAdapter extends MouseAdapter
{
  final NotIncludedPositionsPane owner ;

  PopupTriggerAdapter (NotIncludedPositionsPane owner)
  {
    this.owner = owner ;
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    // Checked on both press and release because platforms differ on which event is the popup
    // trigger.
    if ( e.isPopupTrigger() )
    {
      // No menu is shown for an empty list.
      if ( NotIncludedPositionsPane.modelOf( owner ).getSize() > 0 )
      {
        NotIncludedPositionsPane.menuOf( owner ).show( NotIncludedPositionsPane.listOf( owner ), e.getX(), e.getY() ) ;
      }
    }
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    if ( e.isPopupTrigger() )
    {
      if ( NotIncludedPositionsPane.modelOf( owner ).getSize() > 0 )
      {
        NotIncludedPositionsPane.menuOf( owner ).show( NotIncludedPositionsPane.listOf( owner ), e.getX(), e.getY() ) ;
      }
    }
  }
}
