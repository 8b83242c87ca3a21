package com.solvirix.riskNav.view;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeListener implements ActionListener {
    final Window window;

    DisposeListener(Window window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Closes the window for any action from the source it is attached to.
        this.window.dispose();
    }
}
