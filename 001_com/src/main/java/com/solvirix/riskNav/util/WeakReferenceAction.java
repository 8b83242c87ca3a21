/*
 * Wraps two weak portfolio references in a Swing action that dumps each portfolio that can still
 * be reached.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

import com.solvirix.riskNav.db.Portfolio;

/**
 * Action that dumps the referenced portfolios, holding them only weakly.
 */
final class WeakReferenceAction extends AbstractAction {
	final private WeakReference primaryRef;
	final private WeakReference secondaryRef;

	WeakReferenceAction(String name, WeakReference primaryRef, WeakReference secondaryRef) {
		super(name);
		this.primaryRef = primaryRef;
		this.secondaryRef = secondaryRef;
	}

	@Override
	public boolean isEnabled() {
		// Always reports enabled, whatever setEnabled was given.
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Portfolio p = (Portfolio) primaryRef.get();
		// A collected primary portfolio ends the action, so the secondary portfolio is not dumped
		// even if it is still alive.
		if (p == null)
			return;
		DebugShortcuts.dumpTps(p);
		p = (Portfolio) secondaryRef.get();
		if (p != null)
			DebugShortcuts.dumpTps(p);
	}
}
