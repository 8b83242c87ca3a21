package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.OptStatistics;
import com.solvirix.riskNav.model.StockStatistics;
import com.solvirix.riskNav.model.StockStatistics2;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.account.CashTablePanel;
import com.solvirix.riskNav.view.account.PortfolioLiquidityPanel;
import com.solvirix.riskNav.view.analysis.OptionPanel;
import com.solvirix.riskNav.view.analysis.StockPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import riskenv.ia.CustomerAccountIf;
import riskenv.ia.VirtualPortfolioIf;

/**
 * The Pf Stats view of a product tab: the share statistics of each asset type (stocks, futures,
 * baskets, CFDs), the options', the liquidity of the long and short positions and the cash balance,
 * read from the tab's risk table of the window's portfolio.
 */
public class PortfolioStatisticsPanel extends JPanel {
	/** the positions' statistics (shares, options) beside the portfolio's (liquidity, cash) */
	private final JPanel positions = new JPanel(), totals = new JPanel();

	public PortfolioStatisticsPanel() {
		super(new BorderLayout());
		JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (JPanel column : new JPanel[] { positions, totals }) {
			column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
			content.add(column);
		}
		JScrollPane scrollPane = new JScrollPane(content);
		// The wheel scrolls 16 pixels per step; a plain panel in a scroll pane would otherwise
		// scroll one pixel at a time.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		add(scrollPane, BorderLayout.CENTER);
	}

	/** reads the statistics of the tab's positions on the database's thread and shows them */
	public void refresh(Portfolio portfolio, TabCategory category) {
		RiskDatabase db = portfolio == null ? null : portfolio.getRiskDatabase();
		// Nothing is read without a database or a category, and the panel keeps what it showed
		// before.
		if (db == null || category == null)
			return;
		String name = portfolio.getPortfolioKey();
		db.getDispatcher().post(() -> {
			// The TreeMap copy orders the columns by the asset types' enum order. It also gives
			// the event thread its own map, apart from the database's.
			Map<Contract.AssetType, StockStatistics> stocks = new TreeMap<>(db.getAssetPositions(name, null, category));
			OptStatistics options = db.getTotals(name, null, category);
			StockStatistics2 liquidity = db.getSummary(name, null, category);
			// Swing components are touched only on the event thread, so the results are handed
			// over there.
			SwingUtilities.invokeLater(() -> show(portfolio, stocks, options, liquidity));
		});
	}

	private void show(Portfolio portfolio, Map<Contract.AssetType, StockStatistics> stocks, OptStatistics options, StockStatistics2 liquidity) {
		// Both columns are rebuilt from scratch on every refresh; the revalidate and repaint at
		// the end lay out the new children.
		positions.removeAll();
		totals.removeAll();
		for (Map.Entry<Contract.AssetType, StockStatistics> entry : stocks.entrySet()) {
			StockPanel panel = new StockPanel(titleKeyOf(entry.getKey()));
			panel.setStatistics(entry.getValue());
			addView(positions, panel);
		}
		OptionPanel optionPanel = new OptionPanel();
		optionPanel.setStatistics(options);
		addView(positions, optionPanel);
		PortfolioLiquidityPanel liquidityPanel = new PortfolioLiquidityPanel(portfolio.getDisplayName());
		liquidityPanel.populate(liquidity);
		addView(totals, liquidityPanel);
		// the cash balances of the account (the portfolio's cash positions where the host names no account), the total in the base currency
		CustomerAccountIf account = portfolio.getPortfolio() instanceof VirtualPortfolioIf ? ((VirtualPortfolioIf) portfolio.getPortfolio()).getCustomerAccount() : null;
		// The balances of a virtual portfolio come from its customer account when it has one.
		Map<Currency, Double> balances = account != null ? account.getCashPositions() : portfolio.getCashBalances();
		double total = 0;
		for (Map.Entry<Currency, Double> balance : balances.entrySet()) {
			Double rate = portfolio.rateFor(balance.getKey());
			// A currency without a rate makes the whole total NaN rather than leaving that balance
			// out.
			total += balance.getValue() * (rate == null ? Double.NaN : rate);
		}
		CashTablePanel cashPanel = new CashTablePanel(null);
		// The balances go in as a single entry under the portfolio's account key.
		cashPanel.setBalances(portfolio.getBaseCurrency(), Collections.singletonMap(portfolio.getAccountKey(), balances), total);
		addView(totals, cashPanel);
		revalidate();
		repaint();
	}

	private static void addView(JPanel column, JComponent panel) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(panel);
		column.add(row);
	}

	/** the bundle's key of the asset type's statistics (the types the risk table's share statistics hold) */
	private static String titleKeyOf(Contract.AssetType type) {
		switch (type) {
		case FUT:
			return "Futures";
		case BASKET:
			return "Basket";
		case CFD:
			return "Cfd";
		default:
			// Every other asset type, stocks among them, falls under the stocks title.
			return "Stocks";
		}
	}
}
