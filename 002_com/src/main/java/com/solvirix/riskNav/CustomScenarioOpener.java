package com.solvirix.riskNav;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.OlapModel;

/** Opens the custom editor when the persisted settings ask for it */
class CustomScenarioOpener implements Runnable {
	final RiskNavFrame owner;
	/** @param owner The session wrapper whose custom editor is being restored. */
	CustomScenarioOpener(RiskNavFrame owner) {
		this.owner = owner;
	}
	/** {@inheritDoc} Shows the custom editor, enables the contract set editor
	 * of the current tab and shows the OLAP menu bar. */
	@Override public void run() {
		// This runs only when the persisted preference enables the custom editor; otherwise it
		// does nothing.
		if (owner.getContext().getSettings().getPreferences().isCustomEditorEnabled()) {
			// Without a menu host nothing is restored and only a warning is logged.
			if (owner.getMenu() != null) {
				LogWriter.Info(this, new Object[] {"Switching on custom editor based on persisted config data"});
				owner.getMenu().showCustomEditor();
				TabModel tabModel = owner.getTabModel();
				if (tabModel != null) {
					// The contract set is looked up by the current tab's category; a missing tab
					// or missing set skips the editor enabling.
					OsaPortfolio set = owner.getContext().getDashboard().getContractSet(tabModel.getCategory());
					if (set != null)
						set.getEditor().setEnabled(true);
				}
				OlapModel olap = owner.getOlapModel();
				if (olap != null)
					olap.getView().getMenuBar().setVisible(true);
			} else {
				LogWriter.Warn(this, new Object[] {"Custom scenario should be opened, but risknav menu bar is missing!"});
			}
		}
	}
}
