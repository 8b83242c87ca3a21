/*
 * Refreshes its PanelOwner through PanelOwner.refreshOwner on any item selection or deselection.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OwnerItemListener implements ItemListener {

    final PanelOwner owner;

    OwnerItemListener(PanelOwner owner) {
       this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
       PanelOwner.refreshOwner(this.owner);
    }
 }
