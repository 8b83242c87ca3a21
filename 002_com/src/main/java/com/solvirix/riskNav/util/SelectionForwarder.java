/*
 * On each list selection change, asks the owning DynamicListComponent for its preferred size with
 * its width and height flags, the same call ItemStateForwarder makes, and ignores the result.
 */
package com.solvirix.riskNav.util;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionForwarder implements ListSelectionListener {
    
    final DynamicListComponent owner;

    SelectionForwarder(DynamicListComponent owner) {
        this.owner = owner;
    }
    
    @Override
    public void valueChanged( ListSelectionEvent e ) {
        owner.getPreferredSizeFor(
                DynamicListComponent.getWidthFlag(owner),
                DynamicListComponent.getHeightFlag(owner)
                );
    }
    
}
