package com.solvirix.riskNav.view;

import com.ib.risknav.odm.briefmargin.MarginModes.MarginMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK and Cancel of the margin mode dialog: OK stores a changed mode in the portfolio's data store;
 * both close the dialog.
 */
class MarginModeListener implements ActionListener {

   final MarginModeDialog dialog;

   MarginModeListener(MarginModeDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == MarginModeDialog.okButtonOf(dialog)) {
         MarginMode mode = (MarginMode) MarginModeDialog.modeComboOf(dialog).getSelectedItem();
         if (mode != null && mode != MarginModeDialog.selectedModeOf(dialog))
            MarginModeDialog.ownerOf(dialog).getRealDataStore().setMarginMode(mode.getValue(), false);
      }
      dialog.dispose();
   }
}
