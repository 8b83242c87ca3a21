/*
 * Check box action that enables the owner's end date picker exactly when its end check box is
 * selected, read again on every trigger.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SecondEnableToggleAction extends AbstractAction {
   final DateIntervalScenarioPanel owner;

   SecondEnableToggleAction(final DateIntervalScenarioPanel owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      DateIntervalScenarioPanel.getEndPicker(owner).setEnabled(DateIntervalScenarioPanel.getEndCheck(owner).isSelected());
   }
}
