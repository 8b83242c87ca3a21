/*
 * Relays show and hide events from a watched component to
 * OlapFilterPanel.applyUnderlyingVisibility for the owning panel, passing true on componentShown
 * and false on componentHidden; other component events are ignored.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelVisibilityListener extends ComponentAdapter {
  final OlapFilterPanel owner;


  PanelVisibilityListener( final OlapFilterPanel initOwner ) {
    owner = initOwner;
  }



  @Override
  public void componentShown( final ComponentEvent e ) {
     OlapFilterPanel.applyUnderlyingVisibility( owner, true );
  }



  @Override
  public void componentHidden( final ComponentEvent e ) {
     OlapFilterPanel.applyUnderlyingVisibility( owner, false );
  }
}
