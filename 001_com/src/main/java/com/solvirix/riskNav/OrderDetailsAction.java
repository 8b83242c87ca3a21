/*
 * Handles the host's order-details button by disabling it, running the host's order-details
 * action, and tracking CR.OrderDetails. It then merges the quick and real portfolios into a
 * what-if one for the host's window and removes the host as a font listener.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import riskenv.Directory;

class OrderDetailsAction implements ActionListener {

	final RiskNavHost owner;

	OrderDetailsAction(final RiskNavHost owner) {
		this.owner = owner;

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Nothing here enables the button again.
		RiskNavHost.getOrderDetailsButton(owner).setEnabled(false);

		RiskNavHost.getOrderDetailsAction(owner).execute();
		Messages.track("CR.OrderDetails");
		Window w = SwingUtilities.getWindowAncestor(owner);
		Directory.getInstance().getIaAdapter().mergeQuickAndRealToWhatIf( w );
		MenuItemFactory.getInstance().removeFontListener(owner);
	}
}
