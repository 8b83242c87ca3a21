/*
 * On the order details action, disables the button, closes the order dialog and logs the action.
 * It then merges quick and real data to what-if for the window containing the owner, and drops the
 * owner from font change notifications.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import riskenv.Directory;

/**
 * Handles the order details action.
 */
class OrderDetailsActionListener implements ActionListener {
	final RiskNavWindow owner;

	OrderDetailsActionListener(RiskNavWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// A disabled Swing button fires no further action events, so the action cannot be repeated
		// from it.
		RiskNavWindow.getOrderDetailsButton(owner).setEnabled(false);
		RiskNavWindow.getOrderDialog(owner).close();
		Messages.logAction("CR.OrderDetails");
		// getWindowAncestor returns null when the owner is not inside a window, and that null is
		// passed to the merge.
		Window wnd = SwingUtilities.getWindowAncestor(owner);
		Directory.getInstance().getIaAdapter().mergeQuickAndRealToWhatIf(wnd);
		MenuItemFactory.getFontRegistry().removeFontChangeListener(owner);
	}
}
