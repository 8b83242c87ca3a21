/*
 * Change listener that responds to any ChangeEvent by calling refreshAll on its AccordionPanel2,
 * ignoring the event's contents.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OwnerChangeListener implements ChangeListener{
   final AccordionPanel2 owner;

   OwnerChangeListener(AccordionPanel2 owner){

      this.owner = owner;
   }

   @Override
   public void stateChanged(ChangeEvent changeEvent) {
      owner.refreshAll(owner);
   }
}
