/*
 * On each item state change, asks the owning DynamicListComponent for its preferred size, passing
 * its width and height flags, and discards the returned value.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder implements ItemListener {
    
    final DynamicListComponent owner;
    
    ItemStateForwarder(DynamicListComponent owner) {
        this.owner = owner;
    }
    
    @Override
    public void itemStateChanged( ItemEvent e ) {
        owner.getPreferredSizeFor(
                DynamicListComponent.getWidthFlag(owner),
                DynamicListComponent.getHeightFlag(owner)
                );
    }
    
}
