/*
 * Frame customization callback that attaches a ManualBetaEditorWindowListener to the frame. It
 * keeps the adapter and the manual beta editor panel so the listener can reach both through this
 * object.
 */
package com.solvirix.riskNav.driver;

import com.solvirix.riskNav.view.manualbeta.ManualBetaEditorPanel;

import javax.swing.JFrame;

import riskenv.risknav.FrameDefinition.FrameCustomizationCallback;

/** Adds a window listener to the frame
 *
 */
class ManualBetaFrameCustomizer implements FrameCustomizationCallback {
  final ManualBetaEditorPanel manualBetaView;
  final RiskNavAdapterImpl adapter;

  ManualBetaFrameCustomizer(final RiskNavAdapterImpl adapter, final ManualBetaEditorPanel manualBetaView) {
    this.adapter = adapter;
    this.manualBetaView = manualBetaView;
  }

  @Override
  public void customizeFrame(JFrame frame) {
    // A new listener is added on each call, so customizing the same frame twice adds two
    // listeners.
    frame.addWindowListener(new ManualBetaEditorWindowListener(this));
  }
}
