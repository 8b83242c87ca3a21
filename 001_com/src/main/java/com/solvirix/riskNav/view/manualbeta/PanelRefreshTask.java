package com.solvirix.riskNav.view.manualbeta;

/**
 * Runnable that selects the text of the owner's editor when it is run.
 */
class PanelRefreshTask implements Runnable {
    final ManualBetaCellEditor.ManualBetaEditorDelegate owner;

    PanelRefreshTask(ManualBetaCellEditor.ManualBetaEditorDelegate manualBetaEditorDelegate) {
      owner = manualBetaEditorDelegate;
    }

    @Override
    public void run() {
      owner.editor.selectAllText();
    }
  }
