/*
 * ChangeListener that answers any change event by calling BetaAccordion.refreshAll on its
 * accordion, whatever the event's source.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ChangeForwarder implements ChangeListener {
   final BetaAccordion model;
   
   ChangeForwarder(BetaAccordion model){ 
      this.model = model;
   }
   

   @Override
   public void stateChanged( ChangeEvent e ) {
      BetaAccordion.refreshAll( model);
   }
}
