package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.model.ContractKey;
import com.solvirix.riskNav.model.WeightedContract;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.main.ToolbarPanel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;

/**
 * Keeps the window's tool panel in step with the window: its status line shows the window's title
 * (RiskNavFrame.setTitle, the portfolio's name) or message, and it takes no input while the window is stopped.
 * Its Hedge button shows while contracts are ticked in the grid's Hedge column (the window lays out again on each tick).
 */
public class MenuController {

	private RiskNavContext context;
	private ToolbarPanel toolbar;
	private Report report;
	private final JButton hedgeButton = new JButton(Messages.getText("Hedge"));

	public MenuController(RiskNavContext context, ToolbarPanel toolbar) {
		this.context = context;
		this.toolbar = toolbar;
	}

	/** starts on the report the window shows */
	public void init() {
		// With no OLAP model the controller starts without a report.
		setReport(context.getOlapModel() == null ? null : context.getOlapModel().getCurrentReport());
		hedgeButton.setVisible(false);
		hedgeButton.addActionListener(e -> hedge());
		toolbar.add(hedgeButton);
		toolbar.add(Box.createRigidArea(new Dimension(0, hedgeButton.getPreferredSize().height))); // the panel keeps its height when the button shows
	}

	public void refresh() {
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public void showMessage(String message) {
		toolbar.setStatus(message);
	}

	public void stop() {
		toolbar.setEnabled(false);
	}

	public void resume() {
		toolbar.setEnabled(true);
		Portfolio pf = context.getQuickDatabase();
		// Shown only when a quick database exists and has ticked contracts. The check runs again
		// on every resume after stop.
		hedgeButton.setVisible(pf != null && pf.getSubscriptionController().getSelectionCount() > 0);
	}

	/** Hands each ticked contract of the tab's volatility set (the rows HedgeCellRenderer gives a box), with the figure of its row's Hedge cell, to the portfolio's hedge order. */
	private void hedge() {
		// Expects a quick database; the button is made visible only when one existed at the last
		// resume.
		Portfolio pf = context.getQuickDatabase();
		RiskSubscriptionController controller = pf.getSubscriptionController();
		OsaPortfolio set = pf.getCategorySets().findVolatilityTab(context.getAccountModel().getCategory());
		PivotTable pivot = pf.getPivot();
		List<WeightedContract> hedges = new ArrayList<WeightedContract>();
		for (int r = 0; r < pivot.getModel().getRowCount(); r++) {
			for (int c = 0; c < pivot.getModel().getColumnCount(); c++) {
				PivotCell cell = pivot.getCell(r, c);
				MyMember m = DbUtils.isHedgeCell(cell) ? cell.getMemberByLevel(RiskNavConstants.contractsDimensionName) : null;
				// A member whose q() is 1 gives its symbol id, and one whose q() is 3 gives its
				// underlying id. Any other value gives no contract, and the cell is skipped.
				ContractID id = m == null ? null : m.q() == 1 ? MemberKeys.getSymbolId(m) : m.q() == 3 ? MemberKeys.getUnderlyingId(m) : null;
				ContractKey key = id == null ? null : new ContractKey(DbUtils.cellLabel(pf, cell), id);
				// A contract is hedged only if it is in the tab's volatility set, ticked and its
				// cell holds a number. With no volatility set nothing is hedged.
				if (key != null && set != null && set.contains(id) && controller.isItemSelected(key) && cell.getCell().getValue() instanceof Number) {
					hedges.add(new WeightedContract(key, ((Number) cell.getCell().getValue()).doubleValue()));
					break; // the row's first Hedge column
				}
			}
		}
		// Called even when no row qualified, with an empty list.
		controller.hedgePositions(hedges);
		pivot.getView().repaint();
	}

	public void dispose() {
		// After this the controller must not be used again: every method except refresh and
		// setReport reads these fields.
		context = null;
		toolbar = null;
		report = null;
	}
}
