/*
 * Repacks the owning PositionIncrementDialog whenever a component it listens on is resized, so the
 * dialog re-fits the preferred sizes of its contents.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PackOnResizeListener extends ComponentAdapter {

        final PositionIncrementDialog owner;

        PackOnResizeListener(PositionIncrementDialog owner) {
            this.owner = owner;
        }

       @Override public void componentResized(ComponentEvent e) {
            owner.pack();
       }
        
    }
