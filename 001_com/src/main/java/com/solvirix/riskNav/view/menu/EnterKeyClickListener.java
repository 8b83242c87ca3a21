/*
 * Turns an Enter key press on a button into a click of that button; every other key is ignored.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

class EnterKeyClickListener extends KeyAdapter {
    final InputPanel owner;

    private EnterKeyClickListener(InputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            Object source = e.getSource();
            // This assumes the listener is registered only on JButton sources. Any other source
            // throws ClassCastException here.
            JButton button = (JButton) source;
            button.doClick();
        }
    }
}
