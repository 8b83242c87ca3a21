package com.solvirix.riskNav.view;

import com.ib.jolt.util.Destroyables;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Implementation of WindowAdapter silently destroying the owner's resource
 * when the window is closed.
 */
final class DisposeOnCloseAdapter extends WindowAdapter {

  final ChargedExposureFeeContent owner;

  DisposeOnCloseAdapter(ChargedExposureFeeContent owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosed(WindowEvent e) {
    // Destruction errors are swallowed, so closing the window never fails because of cleanup.
    Destroyables.silentDestroy(ChargedExposureFeeContent.getSubscription(owner));
  }
}
