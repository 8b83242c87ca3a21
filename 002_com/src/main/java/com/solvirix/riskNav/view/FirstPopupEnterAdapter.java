/*
 * Closes the popup list of the owner factory's first combo box when the Enter key is released on
 * the listened component.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class  FirstPopupEnterAdapter extends KeyAdapter
{
  final ComponentFactory owner ;

  FirstPopupEnterAdapter ( ComponentFactory owner )
  {
    this.owner = owner ;
  }

  @Override
  public void keyReleased ( KeyEvent e )
  {
    if ( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
      ComponentFactory.getFirstCombo( owner ).hidePopup() ;
    }
  }
}
