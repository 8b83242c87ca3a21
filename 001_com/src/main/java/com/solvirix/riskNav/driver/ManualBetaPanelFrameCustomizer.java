/*
 * Frame customization callback that attaches a BetaScenarioEditorWindowListener to the frame. It
 * keeps the adapter and the beta scenario panel so the listener can reach them through this
 * customizer.
 */
package com.solvirix.riskNav.driver;

import com.solvirix.riskNav.view.manualbeta.BetaScenarioPanel;

import javax.swing.JFrame;

import riskenv.risknav.FrameDefinition.FrameCustomizationCallback;

/** Adds a window listener to the frame
 *
 */
class ManualBetaPanelFrameCustomizer implements FrameCustomizationCallback {
  final BetaScenarioPanel manualBetaPanel;
  final RiskNavAdapterImpl adapter;

  ManualBetaPanelFrameCustomizer(final RiskNavAdapterImpl adapter, final BetaScenarioPanel manualBetaPanel) {
    this.adapter = adapter;
    this.manualBetaPanel = manualBetaPanel;
  }

  @Override
  public void customizeFrame(JFrame frame) {
    // The listener is handed this customizer, and reads manualBetaPanel and adapter from it.
    frame.addWindowListener(new BetaScenarioEditorWindowListener(this));
  }
}
