/*
 * Window listener that asks its PositionIncrementDialog to restore its state through restoreOf
 * when that dialog is being closed.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter {

        final PositionIncrementDialog owner;

        CloseListener(PositionIncrementDialog owner) {
            this.owner = owner;
        }
    
        @Override
        public void windowClosing(WindowEvent e) {
            // Closing events from any other window are ignored.
            if (e.getSource() == owner)
               PositionIncrementDialog.restoreOf(owner);
        }
        
       
    }
