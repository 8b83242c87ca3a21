/*
 * Forwards the action to the owning IndustryPanel's addEntry. The event itself is not read.
 */
package com.solvirix.riskNav.view.industry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddListener implements ActionListener {
		final IndustryPanel panel;

		AddListener(IndustryPanel panel) {
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			panel.addEntry();
		}
	}
