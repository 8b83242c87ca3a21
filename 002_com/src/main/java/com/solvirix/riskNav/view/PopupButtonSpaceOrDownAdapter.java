package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This listener, which triggers "activate" on pressing space or down arrow when its
 * component is focused.
 */
class  PopupButtonSpaceOrDownAdapter extends KeyAdapter
{
  final PopupComboButton owner ;

  PopupButtonSpaceOrDownAdapter ( PopupComboButton owner )
  {
    this.owner = owner ;
  }

  @Override
  public void keyPressed ( KeyEvent e )
  {
    switch ( e.getKeyCode() )
    {
      case KeyEvent.VK_SPACE :
      case KeyEvent.VK_DOWN :
      {
        // Toggles rather than activates, so a second press closes the popup again.
        PopupComboButton.toggle( owner ) ;
      }
    }
  }
}
