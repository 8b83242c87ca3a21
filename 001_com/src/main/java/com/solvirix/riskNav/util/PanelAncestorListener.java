/*
 * DebugShortcuts uses this listener when a panel has no root pane yet. When an ancestor is added
 * and a root pane exists, the listener removes itself and installs the debug bindings through
 * DebugShortcuts.installBindings.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;

import java.lang.ref.WeakReference;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.event.AncestorEvent;

final class PanelAncestorListener extends AncestorAdapter {
	final JPanel panel;
	final WeakReference portfolioRef;
	final WeakReference secondaryRef;

	PanelAncestorListener(JPanel panel, WeakReference portfolioRef, WeakReference secondaryRef) {
		this.panel = panel;
		this.portfolioRef = portfolioRef;
		this.secondaryRef = secondaryRef;
	}

	@Override
	public void ancestorRemoved(AncestorEvent evt) {
		//nothing
	}

	@Override
	public void ancestorMoved(AncestorEvent evt) {
		//nothing
	}

	@Override
	public void ancestorAdded(AncestorEvent evt) {
		// Only install once the panel has a root pane.
		JRootPane rootPane = panel.getRootPane();

		if (rootPane != null) {
			// The listener detaches before the portfolio check, so it installs bindings at most
			// once, even when nothing ends up being installed.
			panel.removeAncestorListener(this);
			Portfolio portfolio1 = (Portfolio) portfolioRef.get();

			// If the primary portfolio has been collected, installation is skipped; a null
			// secondary portfolio is passed on as is.
			if (portfolio1 != null) {
				DebugShortcuts.installBindings(rootPane, portfolio1, (Portfolio) secondaryRef.get());
			}
		}
	}
}
