/*
 * Swing action bound to one Frequency constant; each trigger passes that frequency, with its owner
 * panel, to ScenarioSelectionPanel.selectFrequencyFor.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FrequencyAction extends AbstractAction {
   /**
    * the frequency this action selects
    */
   final BetaScenarioGuiConfig.Frequency frequency;
   /**
    * the panel this action belongs to
    */
   final ScenarioSelectionPanel owner;

   /**
    * AbstractAction takes name as the display name of the action; the frequency stays fixed for
    * the action's lifetime.
    */
   FrequencyAction(final ScenarioSelectionPanel owner, final String name, final BetaScenarioGuiConfig.Frequency frequency) {
      super(name);
      this.owner = owner;
      this.frequency = frequency;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      ScenarioSelectionPanel.selectFrequencyFor(owner, frequency);
   }
}
