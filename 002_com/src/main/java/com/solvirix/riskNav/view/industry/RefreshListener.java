/*
 * Calls the panel's removeRow whenever the action fires. The event itself is not read.
 */
package com.solvirix.riskNav.view.industry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {
		final IndustryPanel panel;

		RefreshListener(IndustryPanel panel) {
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			panel.removeRow();
		}
	}
