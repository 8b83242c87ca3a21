/*
 * Keeps the industry panel's menu items in step with the table selection. It records the selected
 * row as the editing row, toggles the restore-defaults and new-entry items on whether a row is
 * selected, and enables the remove item only for an item whose clearing is allowed. It then
 * revalidates and repaints the table, and may update the panel's runtime flag.
 */
package com.solvirix.riskNav.view.industry;

import com.solvirix.riskNav.model.IndustryGroupItem;
import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.JMenuItem;
import javax.swing.event.ListSelectionEvent;

class SelectionChangeListener implements javax.swing.event.ListSelectionListener {
        final IndustryPanel panel;

        SelectionChangeListener(IndustryPanel industryPanel) {
          panel = industryPanel;
        }

		@Override
		public void valueChanged(ListSelectionEvent e) {
			boolean guard = IndustryPanel.isRuntimeFlagClear();
			IndustryPanel.setEditingRow(panel, IndustryPanel.getTableOf(panel).getSelectedRow());
			int rs = IndustryPanel.getEditingRowOf(panel);

			if (!guard) {
				// rs becomes 1 when a row is selected, and 0 when getSelectedRow returns -1 for no
				// selection.
				rs = rs > -1 ? 1 : 0;
			}

			IndustryGroupItem rd = IndustryPanel.getModelOf(panel).getItem(IndustryPanel.getEditingRowOf(panel));
			JMenuItem jmi = IndustryPanel.getRestoreDefaultsItemOf(panel);

			// These items are only touched when isRuntimeFlagClear returned false. jmi moves on to
			// the next item each time, so each null check tests the item about to be enabled.
			if (!guard) {
				if (jmi != null) {
					IndustryPanel.getRestoreDefaultsItemOf(panel).setEnabled(rs != 0);
				}
				jmi = IndustryPanel.getNewEntryItemOf(panel);
			}

			if (!guard) {
				if (jmi != null) {
					IndustryPanel.getNewEntryItemOf(panel).setEnabled(rs != 0);
				}
				jmi = IndustryPanel.getRemoveRowItemOf(panel);
			}

			// When isRuntimeFlagClear returned true, jmi still holds the restore-defaults item.
			// Its presence then decides whether the remove item is updated.
			if (jmi != null) {
				boolean scm = false;

				if (rd != null) {
					scm = IndustryPanel.getAppContextOf(panel).getSession().getClearingService()
							.isClearingAllowed(rd.getClearing().getId());
					if (!guard) {
						scm = scm ? true : false;
					}
				}
				IndustryPanel.getRemoveRowItemOf(panel).setEnabled(scm);
			}

			IndustryPanel.getTableOf(panel).revalidate();
			IndustryPanel.getTableOf(panel).repaint();

			// The runtime flag is set to the opposite of the isRuntimeFlagClear value read at the
			// start, and only while RiskNavConstants has a current title.
			if (RiskNavConstants.getCurrentTitle() != null) {
				IndustryPanel.setRuntimeFlag(!guard);
			}
		}
	}
