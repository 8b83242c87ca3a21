/*
 * Keeps the four collaborators needed to build a ControlDialog and creates the BasicDialog lazily,
 * reusing it until disposeDialog disposes it and clears the field, so the next getDialog builds a
 * fresh one. The per-asset-type limit map is read and written straight through the
 * PerAssetTypeSettingsPanel.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.ref.contract.Contract.AssetType;

import java.awt.event.ActionListener;
import java.util.Map;

public class DialogHolder {
  private ReportRefresher params;

  private PanelHost config;

  private PerAssetTypeSettingsPanel limits;

  private ActionListener listener;

  private BasicDialog<ControlDialog> dialog;

  /**
   * Holds the corresponding {@link BasicDialog} with the needed objects.
   * */
  public DialogHolder(PerAssetTypeSettingsPanel limits, ActionListener cl, ReportRefresher helper, PanelHost c) {
    this.limits = limits;
    this.listener = cl;
    this.params = helper;
    this.config = c;
  }

  /**
   * With altModeFlag at zero the dialog is built on the first call; otherwise the field is
   * returned as it is, which may be null.
   */
  public BasicDialog<ControlDialog> getDialog() {
    int mode = MainView.altModeFlag();
    BasicDialog<ControlDialog> current = this.dialog;
    if (mode == 0) {
      if (this.dialog == null) {
        this.dialog = ControlDialog.create(
            this.limits, this.listener, this.params, this.config);
      }
      current = this.dialog;
    }
    return current;
  }

  public void disposeDialog() {
    // A missing dialog is tolerated in both modes; only a nonzero mode hides it before disposal.
    if (this.dialog == null) { return; }
    if (MainView.modeFlag() != 0) {
      this.dialog.setVisible(false);
    }
    this.dialog.dispose();
    this.dialog = null;
  }

  /**
   * A missing dialog gives false only when altModeFlag is zero; with a nonzero flag a dialog must
   * already exist.
   */
  public boolean isDialogVisible() {
    int mode = MainView.altModeFlag();
    if (mode == 0) {
      if (this.dialog == null) { return false; }
    }
    boolean vis = this.dialog.isVisible();
    if (mode != 0) {
      return vis;
    }
    if (vis) {
      return true;
    }
    return false;
  }

  public Map<AssetType, Integer> getLimits() {
    return this.limits.getSizes();
  }

  public void setLimits(Map<AssetType, Integer> m) {
    this.limits.setSizes(m);
  }
}
