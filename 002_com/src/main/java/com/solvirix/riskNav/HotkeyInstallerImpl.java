package com.solvirix.riskNav;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.DebugShortcuts;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionShortcuts;
import com.solvirix.riskNav.util.UserMessageException;

import javax.swing.JRootPane;

/** Installs the Risk Nav hotkeys on the root pane of a
 * {@link PortfolioAnalysisFrame}. */
class HotkeyInstallerImpl implements riskenv.risknav.FrameDefinition.HotkeyInstaller {
	final PortfolioAnalysisFrame owner;
	HotkeyInstallerImpl(PortfolioAnalysisFrame owner) {
		this.owner = owner;
	}
	/** Root pane the hotkeys were last installed on */
	private JRootPane rootPane;
	/** {@inheritDoc} Install the position and debug hotkeys on the given root pane */ 
	@Override public void installHotkeys(JRootPane rp) {
		try {
			// The previous root pane is handed over before the field is replaced by the new one.
			PortfolioAnalysisFrame.attachRootPane(rootPane);
			rootPane = rp;
			if (rootPane != null) {
				// The session is looked up with create set to true, so installing hotkeys can
				// create it.
				Portfolio rna = Messages.getHost().findSession(RiskNavFrame.getSessionKey(PortfolioAnalysisFrame.getOwner(owner)), true);
				PositionShortcuts.installPositionShortcuts(rootPane, rna);
				DebugShortcuts.installDebugBindings(rootPane, rna, null);
			} 		
		} catch (UserMessageException ex) {
			// A failed lookup is only logged, so the frame is left without hotkeys but stays
			// usable.
			LogWriter.Warn(PortfolioAnalysisFrame.getOwner(owner), new Object[] {"Cannot customize Risk Nav frame with hotkeys", ex});
		}
	}
}
