package com.solvirix.riskNav.view;

import com.ib.jolt.util.Objects;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * OK and Cancel of the entity dialog: OK stores a changed entity in the portfolio (the first entry
 * is the default entity, stored as none); both close the dialog.
 */
class ComboOkListener implements ActionListener {

   final IbEntityDialog dialog;

   ComboOkListener(IbEntityDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == IbEntityDialog.okButtonOf(dialog)) {
         JComboBox<String> combo = IbEntityDialog.entityComboOf(dialog);
         // Index 0 is the default entity, so it is stored as null rather than by its text.
         String newEntity = combo.getSelectedIndex() == 0 ? null : (String) combo.getSelectedItem();
         // Only a changed entity is written, so OK without a change leaves the store untouched.
         if (!Objects.equals(IbEntityDialog.selectedEntityOf(dialog), newEntity))
            IbEntityDialog.ownerOf(dialog).getRealDataStore().setIbEntity(newEntity, false);
      }
      // The dialog closes whatever the source, OK or Cancel.
      dialog.dispose();
   }
}
