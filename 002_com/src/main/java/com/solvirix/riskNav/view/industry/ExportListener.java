/*
 * Forwards the action to the panel's addEntry, the same call AddListener makes. The event is not
 * read.
 */
package com.solvirix.riskNav.view.industry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportListener implements ActionListener {
		final IndustryPanel panel;

		ExportListener(IndustryPanel panel) {
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			panel.addEntry();
		}
	}
