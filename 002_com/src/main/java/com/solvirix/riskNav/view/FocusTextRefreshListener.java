package com.solvirix.riskNav.view;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusTextRefreshListener extends FocusAdapter {
  final DecimalField owner;


  FocusTextRefreshListener( final DecimalField initOwner ) {
    owner = initOwner;
  }



  /**
   * Setting the text to itself forces the field to reprocess its current content when focus
   * leaves.
   */
  @Override
  public void focusLost( final FocusEvent e ) {
    // re-applies the current text when focus leaves the field
    owner.setText( owner.getText() );
  }
}
