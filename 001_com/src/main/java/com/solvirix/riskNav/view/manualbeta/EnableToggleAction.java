/*
 * Check box action that enables the owner's start date picker exactly when its start check box is
 * selected, read again on every trigger.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnableToggleAction extends AbstractAction {
   final DateIntervalScenarioPanel owner;

   EnableToggleAction(final DateIntervalScenarioPanel owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      DateIntervalScenarioPanel.getStartPicker(owner).setEnabled(DateIntervalScenarioPanel.getStartCheck(owner).isSelected());
   }
}
