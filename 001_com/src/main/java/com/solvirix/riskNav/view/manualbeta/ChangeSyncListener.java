/*
 * Swing change listener that answers every change event by asking the held AccordionToggleLabel to
 * update its icon, so the toggle's icon follows the watched state.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ChangeSyncListener implements ChangeListener {
    final AccordionToggleLabel listener;
    final NewRefContractItem owner;


    ChangeSyncListener(NewRefContractItem newRefContractItem, AccordionToggleLabel r) {
      owner = newRefContractItem;
      listener = r;
    }


    @Override
    public void stateChanged(ChangeEvent e) {
      listener.updateIcon();
    }
  }
