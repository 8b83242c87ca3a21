/*
 * Deletes entries from the NotIncludedPane list with Delete, or with Backspace when
 * AppState.token() is non-null. Each selected ContractMissingStatus is logged and its contract ID
 * collected. Each ID is then removed from the virtual portfolio through the portfolio service and
 * from the Portfolio database, and the list model is refreshed once. With a non-null token, only a
 * portfolio that is a VirtualPortfolioIf is edited.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.ContractMissingStatus;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

class RemovePositionKeyListener extends KeyAdapter {

	final NotIncludedPane panel;
	final Portfolio database;

	RemovePositionKeyListener(NotIncludedPane panel, Portfolio database) {
		this.panel = panel;
		this.database = database;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		String guard = AppState.token();

		if ((e.getKeyCode() == KeyEvent.VK_DELETE) || (guard != null && e.getKeyCode() == KeyEvent.VK_BACK_SPACE)) {

			RiskNavContext context = this.database.getContext();
			PortfolioAnalysisIf analyzer = context == null && guard != null ? null : context.getPortfolioAnalysis();
			PortfolioIf portfolio = analyzer == null && guard != null ? null : analyzer.getPortfolio();

			// A missing context or analysis leaves portfolio null, which fails instanceof, so the
			// key press is ignored.
			if (guard != null && !(portfolio instanceof VirtualPortfolioIf)) {
				return;
			}

			VirtualPortfolioIf virtualPortfolio = (VirtualPortfolioIf) portfolio;

			int[] rows = NotIncludedPane.listOf(this.panel).getSelectedIndices();
			if (guard != null && rows == null) {
				return;
			}

			// An empty selection returns before anything is logged or removed.
			if (rows.length <= 0) {
				return;
			}

			// All IDs are read while the selected indices still match the model, and removal
			// happens only after that.
			List<ContractID> selectedRows = new ArrayList<>();
			for (int r : rows) {
				ContractMissingStatus contract = NotIncludedPane.modelOf(this.panel).getElementAt(r);
				LogWriter.Info(this, new Object[] { "Manually remove exlcuded position", contract });
				selectedRows.add(contract.getContractId());
			}

			// Each ID is removed from the service's portfolio and from the database, in that
			// order, so both stay in step.
			for (ContractID id : selectedRows) {
				Messages.getPortfolioService().removeSelectedPosition(virtualPortfolio, id);
				this.database.removePosition(id);
			}

			// Refreshed once, after every removal, so the list shows the remaining entries.
			NotIncludedPane.modelOf(this.panel).refresh();
		}
	}
}
