/*
 * Removes the model item at the panel's editing row whenever the action fires. That row is
 * recorded by PopupMouseListener and SelectionChangeListener.
 */
package com.solvirix.riskNav.view.industry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveRowListener implements ActionListener {
		final IndustryPanel panel;

		RemoveRowListener(IndustryPanel panel) {
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			IndustryPanel.getModelOf(panel).removeItem(IndustryPanel.getEditingRowOf(panel));
		}
	}
