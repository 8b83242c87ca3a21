package com.solvirix.riskNav.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This listener, which triggers "activate" on click of the component.
 */
class  PopupButtonClickAdapter extends MouseAdapter
{
  final PopupComboButton owner ;

  PopupButtonClickAdapter (PopupComboButton owner)
  {
    this.owner = owner ;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    // Each click toggles, so clicking twice closes the popup again.
    PopupComboButton.toggle( owner ) ;
  }
}
