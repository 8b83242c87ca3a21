package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This listener, which triggers "activate" on pressing space or down arrow when its
 * component is focused.
 */
class  ListSpaceOrDownAdapter extends KeyAdapter
{
  final MenuButton owner ;

  ListSpaceOrDownAdapter ( MenuButton owner )
  {
    this.owner = owner ;
  }

  @Override
  public void keyPressed ( KeyEvent e )
  {
    // Space and down arrow both open the owner; every other key is ignored.
    switch ( e.getKeyCode() )
    {
      case KeyEvent.VK_SPACE :
      case KeyEvent.VK_DOWN :
      {
        // Triggered on key press, so holding the key may repeat the activation.
        owner.activate() ;
      }
    }
  }
}
