/*
 * Report container for the equity tab category that adds a VarSummaryPanel as a card under the
 * VarSummary view name. The summary panel is created in the constructor when the owner has a
 * window context, and otherwise on the first setActive(true). refresh updates its fonts, and
 * release closes and drops it.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.account.VarSummaryPanel;

public class VarReportPanel extends ReportContainerPanel {
	private VarSummaryPanel varPanel = null;

	

	public VarReportPanel(MainView owner) {
		super(owner, RiskNavConstants.TabCategory.Equity);

		initVarPanel();
	}


	@Override
	public void refresh() {
		super.refresh();
		if (varPanel != null)
			varPanel.refreshFonts();
	}


	private void initVarPanel() {
		if (varPanel != null)
			return;

		RiskNavContext rn = getOwner().getWindow();
		// Without a context the panel stays null; refresh, setActive and release check for that,
		// and getVarPanel then returns null.
		if (rn == null)
			return;

		varPanel = new VarSummaryPanel(rn.getQuickDatabase(), rn.getTimeoutMillis());
		getCardContainer().add(varPanel, ReportPanel.ReportViewType.VarSummary.name());
	}
	

	public VarSummaryPanel getVarPanel() {
		return varPanel;
	}

	
	protected void setActive(boolean on) {
		// Lazy load VarSummaryPanel
		if (on && varPanel == null) {
			LogWriter.Info(this, "Init VAR report!");
			initVarPanel();
		}
		if (varPanel != null)
			varPanel.setActive(on);
	}

	
	@Override
	public void release() {
		super.release();
		if (varPanel != null) {
			varPanel.close();
			varPanel = null;
		}
	}

	
}
