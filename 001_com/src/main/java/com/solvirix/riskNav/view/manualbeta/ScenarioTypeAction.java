/*
 * Swing action bound to one ScenarioType constant; each trigger passes that type, with its owner
 * panel, to ScenarioSelectionPanel.selectScenarioTypeFor.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ScenarioTypeAction extends AbstractAction {
   /**
    * the scenario type this action selects
    */
   final BetaScenarioGuiConfig.ScenarioType scenarioType;
   /**
    * the panel this action belongs to
    */
   final ScenarioSelectionPanel owner;

   /**
    * AbstractAction takes name as the display name of the action; the scenario type stays fixed
    * for the action's lifetime, so each type needs its own action.
    */
   ScenarioTypeAction(final ScenarioSelectionPanel owner, final String name, final BetaScenarioGuiConfig.ScenarioType scenarioType) {
      super(name);
      this.owner = owner;
      this.scenarioType = scenarioType;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      ScenarioSelectionPanel.selectScenarioTypeFor(owner, scenarioType);
   }
}
