package com.solvirix.riskNav.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This listener, which triggers "activate" on click of the component.
 */
class  ClickActivateAdapter extends MouseAdapter
{
  final MenuButton owner ;

  ClickActivateAdapter (MenuButton owner)
  {
    this.owner = owner ;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    // Any click, of any button and any count, activates the owner.
    owner.activate() ;
  }
}
