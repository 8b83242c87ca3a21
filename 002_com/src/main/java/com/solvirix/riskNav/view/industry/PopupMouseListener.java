/*
 * Shows the industry panel's popup menu over its table on a mouse click, at the click position.
 * With the runtime flag on, only a right click counts, and it first records the row under the
 * pointer as the panel's editing row. The remove item is enabled only when that row holds an item
 * whose clearing the clearing service allows.
 */
package com.solvirix.riskNav.view.industry;

import com.solvirix.riskNav.model.IndustryGroupItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupMouseListener extends MouseAdapter {
		final JPopupMenu popupMenu;
		final IndustryPanel panel;

		PopupMouseListener(IndustryPanel panel, JPopupMenu popupMenu) {
			this.panel = panel;
			this.popupMenu = popupMenu;
		}

		@Override public void mouseClicked(MouseEvent evt) {
			boolean guard = IndustryPanel.isRuntimeFlag();
			int valueCompare = evt.getButton();

			// With the runtime flag off, every button opens the menu and the editing row is left
			// as it was.
			if (guard) {
				if (valueCompare != MouseEvent.BUTTON3) { return; }
				IndustryPanel.setEditingRow(panel, IndustryPanel.getTableOf(panel).rowAtPoint(evt.getPoint()));
			}

			IndustryGroupItem pos = IndustryPanel.getModelOf(panel).getItem(IndustryPanel.getEditingRowOf(panel));
			boolean enabled = false;

			// If getItem finds no item at the editing row, the remove item stays disabled.
			if (pos != null) {
				enabled = IndustryPanel.getAppContextOf(panel).getSession().getClearingService()
						.isClearingAllowed(pos.getClearing().getId());

				if (guard) {
					enabled = enabled ? true : false;
				}
			}
			IndustryPanel.getPopupRemoveItemOf(panel).setEnabled(enabled);
			popupMenu.show(IndustryPanel.getTableOf(panel), evt.getX(), evt.getY());
		}
	}
