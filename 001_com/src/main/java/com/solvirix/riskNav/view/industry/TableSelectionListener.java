package com.solvirix.riskNav.view.industry;

import com.solvirix.riskNav.model.IndustryGroupItem;

import javax.swing.JMenuItem;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Follows the selected row of the industry table: it becomes the panel's editing row, and the
 * edit menu's entries are enabled for it (restore and new entry for any selected row, remove only
 * when the row's underlying still has a contract, as removeRow requires).
 */
class TableSelectionListener implements ListSelectionListener {

	final IndustryPanel panel;

	TableSelectionListener(IndustryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		int row = IndustryPanel.getTableOf(panel).getSelectedRow();
		IndustryPanel.setEditingRow(panel, row);
		boolean selected = row > -1;

		JMenuItem restore = IndustryPanel.getRestoreDefaultsItemOf(panel);
		if (restore != null)
			restore.setEnabled(selected);
		JMenuItem newEntry = IndustryPanel.getNewEntryItemOf(panel);
		if (newEntry != null)
			newEntry.setEnabled(selected);
		JMenuItem remove = IndustryPanel.getRemoveRowItemOf(panel);
		if (remove != null) {
			IndustryGroupItem record = IndustryPanel.getModelOf(panel).getRow(row);
			remove.setEnabled(record != null
					&& IndustryPanel.getAppContextOf(panel).getDataSource().getUnderlyingCache().hasRecord(record.getClearing().getUnderlying()));
		}

		IndustryPanel.getTableOf(panel).revalidate();
		IndustryPanel.getTableOf(panel).repaint();
	}
}
