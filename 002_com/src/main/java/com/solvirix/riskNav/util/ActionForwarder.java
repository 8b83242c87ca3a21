/*
 * Swing action listener that, on every action event, calls DynamicListComponent.fireActions with
 * its owning component and ignores the event itself.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
    
    final DynamicListComponent owner;

    ActionForwarder(DynamicListComponent owner) {
        this.owner = owner;
    }
    
    @Override
	public void actionPerformed( ActionEvent e ) {
		DynamicListComponent.fireActions(owner);
	}
}
