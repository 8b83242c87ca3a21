/*
 * Calls reload on the IndustryPanel's model, fetched through the static getModelOf accessor,
 * whenever the action fires.
 */
package com.solvirix.riskNav.view.industry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener {
		final IndustryPanel panel;

		ReloadListener(IndustryPanel panel) {
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			IndustryPanel.getModelOf(panel).reload();
		}
	}
