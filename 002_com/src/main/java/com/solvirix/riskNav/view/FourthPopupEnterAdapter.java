/*
 * Closes the popup list of the owner factory's fourth combo box when the Enter key is released on
 * the listened component.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class  FourthPopupEnterAdapter extends KeyAdapter
{
  final ComponentFactory owner ;

  FourthPopupEnterAdapter ( ComponentFactory owner )
  {
    this.owner = owner ;
  }

  @Override
  public void keyReleased ( KeyEvent e )
  {
    if ( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
      ComponentFactory.getFourthCombo( owner ).hidePopup() ;
    }
  }
}
