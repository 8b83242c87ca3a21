/*
 * Key listener that treats typing Enter as the end of an edit. It sends the wrapped listener an
 * ACTION_PERFORMED event with the command "edit finished", then asks the ReportRefresher to
 * refresh.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {

        private final ActionListener listener;
        private final ReportRefresher callback;

        public EnterKeyListener(ActionListener listener, ReportRefresher callback) {
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        public void keyTyped(KeyEvent e) {
            if (e.getKeyChar() == KeyEvent.VK_ENTER)
                fireAction(e.getSource());
        }

        private void fireAction(Object source) {
            listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "edit finished"));
            // Runs only after the action listener returns, so the refresh follows the edit's
            // handling.
            callback.refresh();
        }
    }
