/*
 * Shows the owner's popup menu over its list at the mouse position on a popup-trigger gesture, but
 * only when the list model has entries. Both press and release are checked because platforms
 * differ in which one reports the trigger.
 */
package com.solvirix.riskNav.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This listener, which shows the list's popup menu on the popup trigger when the list
 * has entries.
 */
class  PopupTriggerAdapter extends MouseAdapter
{
  final NotIncludedPane owner ;

  PopupTriggerAdapter (NotIncludedPane owner)
  {
    this.owner = owner ;
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    if ( e.isPopupTrigger() )
    {
      // An empty model shows no menu.
      if ( NotIncludedPane.modelOf( owner ).getSize() > 0 )
      {
        NotIncludedPane.menuOf( owner ).show( NotIncludedPane.listOf( owner ), e.getX(), e.getY() ) ;
      }
    }
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    if ( e.isPopupTrigger() )
    {
      if ( NotIncludedPane.modelOf( owner ).getSize() > 0 )
      {
        NotIncludedPane.menuOf( owner ).show( NotIncludedPane.listOf( owner ), e.getX(), e.getY() ) ;
      }
    }
  }
}
