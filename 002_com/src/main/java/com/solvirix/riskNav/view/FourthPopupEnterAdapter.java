package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class  FourthPopupEnterAdapter extends KeyAdapter
{
  final IconLabelFactory owner ;

  FourthPopupEnterAdapter ( IconLabelFactory owner )
  {
    this.owner = owner ;
  }

  @Override
  public void keyReleased ( KeyEvent e )
  {
    // Enter on release closes the fourth combo's popup; other keys pass through.
    if ( e.getKeyCode() == KeyEvent.VK_ENTER )
    {
      IconLabelFactory.getFourthCombo( owner ).hidePopup() ;
    }
  }
}
