/*
 * Keeps an accordion panel in step with its item: on every change event the panel's expanded state
 * is copied from the item's enabled flag, and its visibility from the item's active flag.
 */
package com.solvirix.riskNav.view.manualbeta;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Syncs the accordion's expanded state and visibility with its item.
 */


class AccordionSyncListener implements ChangeListener {
    final AccordionPanel accordion;

    AccordionSyncListener(AccordionPanel accordion) {
        this.accordion = accordion;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        this.accordion.setExpanded(this.accordion.item.isEnabled());
        this.accordion.setVisible(this.accordion.item.isActive());
    }
}
