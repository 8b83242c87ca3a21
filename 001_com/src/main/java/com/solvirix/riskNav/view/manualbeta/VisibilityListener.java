/*
 * On each state change, shows the panel body only when its item is enabled and the whole panel
 * only when its item is active.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class VisibilityListener implements ChangeListener {

    final AccordionPanel2 owner;

    VisibilityListener( AccordionPanel2 p) {
        owner = p;
    }

    @Override
    public void stateChanged( ChangeEvent e) {
        AccordionPanel2.getBody( owner).setVisible( owner.item.isEnabled() );
        owner.setVisible( owner.item.isActive());
    }
}
