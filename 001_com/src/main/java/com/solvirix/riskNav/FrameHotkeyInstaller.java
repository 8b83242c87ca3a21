/*
 * Moves the portfolio hotkeys and debug shortcuts from the previously installed root pane to the
 * new one each time the frame definition hands over a pane. It remembers the last pane and strips
 * its bindings through PortfolioFrame.applyRootPaneHotkeys. It then looks up the portfolio by the
 * frame's name and installs both binding sets on the new pane.
 */
package com.solvirix.riskNav;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.DebugShortcuts;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.PositionKeyBindings;

import javax.swing.JRootPane;

import riskenv.risknav.FrameDefinition;

class FrameHotkeyInstaller implements FrameDefinition.HotkeyInstaller {

	final PortfolioFrame owner;

	FrameHotkeyInstaller(PortfolioFrame porFrm) {
	    this.owner = porFrm;
    }

	private JRootPane currentPane;

	@Override
	public void installHotkeys(JRootPane newFramePane) {
		try {
			PortfolioFrame.applyRootPaneHotkeys(currentPane);
			// The old pane is released even when the new one is null, so a null argument only
			// removes bindings.
			currentPane = newFramePane;
			if (newFramePane != null) {
			    Portfolio ptfl = Messages.getObserver().findPosition(RiskNavFrame.getPortfolioName(owner.getWindow()), true); 
			    PositionKeyBindings.install(newFramePane, ptfl);
			    DebugShortcuts.installBindings(newFramePane, ptfl, null);
			}
		} catch (UserMessageException t) {
			// A UserMessageException is logged as a warning and not rethrown to the caller.
			LogWriter.Warn(owner.getWindow(), "Cannot customize Risk Nav frame with hotkeys", t);
		}
	}
}
