package com.solvirix.riskNav.view.menu;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * Clicks the source button when the ENTER key is pressed.
 */
class EnterKeyClickAdapter extends KeyAdapter {

	private EnterKeyClickAdapter() {}


    @Override
    public void keyPressed(KeyEvent e) {

		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			((JButton)e.getSource()).doClick();
		}
	}

	EnterKeyClickAdapter(KeyReleaseRefresh unused) {
		this();
	}
}
