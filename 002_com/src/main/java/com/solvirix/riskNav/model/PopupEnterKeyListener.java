/*
 * Key listener that closes the selector's expiry combo popup when Enter, key code 10, is released.
 */
package com.solvirix.riskNav.model;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PopupEnterKeyListener extends KeyAdapter {

  final ExpirySelector selector;

  PopupEnterKeyListener(ExpirySelector selector) {
    super();
    this.selector = selector;
  }

  // Hides the combo box popup when Enter is released
  @Override
  public void keyReleased(KeyEvent event) {
    if (event.getKeyCode() == 10) {
      ExpirySelector.getExpiryCombo(this.selector).hidePopup();
    }
  }
}
