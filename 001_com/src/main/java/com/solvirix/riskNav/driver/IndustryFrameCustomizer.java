/*
 * Frame customization callback that attaches an IndustryEditorWindowListener to the frame. It
 * keeps the adapter and the industry panel so the listener can reach both through this object.
 */
package com.solvirix.riskNav.driver;

import com.solvirix.riskNav.view.industry.IndustryPanel;

import javax.swing.JFrame;

import riskenv.risknav.FrameDefinition.FrameCustomizationCallback;

/** Adds a window listener to the frame
 *
 */
class IndustryFrameCustomizer implements FrameCustomizationCallback {
  final IndustryPanel industryView;
  final RiskNavAdapterImpl adapter;

  IndustryFrameCustomizer(final RiskNavAdapterImpl adapter, final IndustryPanel industryView) {
    this.adapter = adapter;
    this.industryView = industryView;
  }

  @Override
  public void customizeFrame(JFrame frame) {
    // The listener gets this customizer rather than the two fields separately.
    frame.addWindowListener(new IndustryEditorWindowListener(this));
  }
}
