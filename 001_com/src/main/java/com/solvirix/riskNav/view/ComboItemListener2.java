package com.solvirix.riskNav.view;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The margin mode combo: a newly selected mode shows its description.
 */
class ComboItemListener2 implements ItemListener {

   final MarginModeDialog dialog;

   ComboItemListener2(MarginModeDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED)
         MarginModeDialog.updateDescriptionOf(dialog);
   }
}
