/*
 * Implements PivotEnvironment for the pivot package by routing its requests to riskenv and
 * AppServices. The format tools come from the IaAdapterIf given at construction. Button styling
 * and colors come from the global adapter held by Directory.
 */
package com.solvirix.riskNav.driver;

import com.solvirix.riskNav.util.AppServices;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JProgressBar;

import riskenv.Directory;
import riskenv.IaAdapterIf;

/** Bridge between com.solvirix.pivot and riskenv through IaAdapterIf and RiskNavAdapterImpl
 *
 */
class PivotAdapterBridge implements com.solvirix.pivot.PivotEnvironment {
  final IaAdapterIf iaAdapter;
  final RiskNavAdapterImpl adapter;
  private final com.solvirix.pivot.util.FormatTools formatTools;

  PivotAdapterBridge(final RiskNavAdapterImpl adapter, final IaAdapterIf iaAdapter) {
    this.adapter = adapter;
    this.iaAdapter = iaAdapter;
    // Wrapped once here and reused. With a null iaAdapter, getFormatTools returns null.
    this.formatTools = iaAdapter == null ? null : new FormatToolsWrapper(iaAdapter.getFormatTools());
  }

  @Override
  public void applyInsertDeleteButton(final JButton button) {
	  // Reads the adapter from Directory at each call rather than using the iaAdapter field, so
	  // the two may differ.
	  Directory.getInstance().getIaAdapter().getGuiTools().applyInsertDeleteButton(button);
  }

  @Override
  public Color getInsertDeleteFocusedWindowColor() {
    return Directory.getInstance().getIaAdapter().getGuiTools().getInsertDeleteFocusedWindowColor();
  }

  @Override
  public void runTask(Runnable r) {
    // Runs the task through AppServices, passing -100L unchanged as its second argument.
    AppServices.runTask(r,-100L);
  }

  @Override
  public com.solvirix.pivot.util.FormatTools getFormatTools() {
    return formatTools;
  }

  @Override
  public JProgressBar getProgressBar() {
    return AppServices.getProgressBar();
  }

}
