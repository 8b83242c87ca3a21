/*
 * Named Swing action bound to one ScenarioType; performing it calls showScenarioOf on its
 * BetaScenarioConfigPanel with that type, ignoring the ActionEvent.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ScenarioTypeAction extends AbstractAction {
   final  BetaScenarioGuiConfig.ScenarioType scenarioType;
   final BetaScenarioConfigPanel owner;

   ScenarioTypeAction(BetaScenarioConfigPanel betaScenarioConfigPanel, String name, BetaScenarioGuiConfig.ScenarioType scenarioType){
      // The name becomes the action's display text for components built from it.
      super(name);
      this.owner = betaScenarioConfigPanel;
      this.scenarioType = scenarioType;
   }
   @Override public void actionPerformed(ActionEvent ae) {
      owner.showScenarioOf(owner,scenarioType);

   }
}
