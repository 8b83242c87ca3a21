/*
 * Lays out a strip of dashboard columns for one portfolio: net liquidation/PnL and exposure panels
 * kept in an EnumMap, then margin, VaR/ES and beta columns made of labels. The portfolio is held
 * through a WeakReference, and the listeners receive that reference or this view. Margin values
 * come either from a brief margin report stored by setMarginReport or from the portfolio's own
 * totals. updateDisplay is the common refresh path: it applies settings-dependent visibility, then
 * updates net liquidation and beta measures, and rebuilds the margin values when full.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.ondemand.OnDemandQueryManager2;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.main.dashboard.BaseDashboardPanel;
import com.solvirix.riskNav.view.main.dashboard.BriefMarginSource;
import com.solvirix.riskNav.view.main.dashboard.DashBoardColumn;
import com.solvirix.riskNav.view.main.dashboard.DashBoardPortfolioListener;
import com.solvirix.riskNav.view.main.dashboard.DashBoardResizeListener;
import com.solvirix.riskNav.view.main.dashboard.ExposureDashboardPanel;
import com.solvirix.riskNav.view.main.dashboard.NetLiqPnlPanel;
import com.solvirix.riskNav.view.main.dashboard.PortfolioClickListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import odmtp.OdRiskServiceControlIf;
import riskfeed.api.ValueWithCurrencyITF;

/**
 * The dashboard strip of the portfolio window: net liquidation and PnL, gross/net exposure, margin,
 * VaR/ES and beta of the portfolio, one column each, with a line for the margin request's status.
 */
public class StatusBarView extends JPanel {

	/** html form of the currency shown beside a value */
	public static final String currencyFormat = "<html>%s</html>";
	/** Marks a precalculated value apart from on-demand results. */
	public static final String PRECALC_FORMAT = "<html><i>%s</i></html>";

	/**
	 * An EnumMap iterates in the Type enum's order, so the panels are added to the strip in that
	 * order, not in insertion order.
	 */
	private final Map<DashBoardColumn.Type, BaseDashboardPanel> panels = new EnumMap<>(DashBoardColumn.Type.class);
	private final RiskBetaPanel riskBetaPanel;
	private final Long refreshDelay;
	/**
	 * Weak, so that this strip alone does not keep the portfolio reachable; the methods that read
	 * it through get() check for null.
	 */
	private final WeakReference<Portfolio> portfolioRef;

	private final JPanel marginColumn = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	private final JLabel maintenanceCaption = new JLabel(Messages.getText("MaintenanceMargin") + ": ");
	/**
	 * Starts as the ellipsis, the same text formatValue shows for an unknown value.
	 */
	private final JLabel maintenanceValue = new JLabel(RiskNavConstants.pivotEllipsis);
	private final JLabel initialCaption = new JLabel(Messages.getText("InitialMargin") + ": ");
	private final JLabel initialValue = new JLabel(RiskNavConstants.pivotEllipsis);
	private final JButton marginButton = new JButton(Messages.getText("Refresh"));
	private final JLabel countLabel = new JLabel();
	private final JLabel statusLabel = new JLabel();

	private final JPanel varColumn = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	private final JLabel varCaption = new JLabel(Messages.getText("Var") + ": ");
	private final JLabel varValue = new JLabel();
	private final JLabel esCaption = new JLabel(Messages.getText("ES") + ": ");
	private final JLabel esValue = new JLabel();

	private final JPanel betaColumn = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));

	/** the last margin report, null when none is shown */
	private BriefMarginReport marginReport;
	private boolean marginFailed;
	/**
	 * Mirrors the negation of isMarginExcluded. updatePortfolioInfo recomputes it, and
	 * updateDisplay rebuilds the margin values only while it is true.
	 */
	private boolean marginShown;
	/** the running margin request and its callback */
	private OdRiskServiceControlIf riskServiceControl;
	private StatusUpdater statusUpdater;
	/** true while the shown results wait for a refresh */
	private boolean refreshState;

	public StatusBarView(Portfolio pf, RiskBetaPanel riskBetaPanel, Long timeout) {
		super(new FlowLayout(FlowLayout.LEFT, 8, 0));
		this.riskBetaPanel = riskBetaPanel;
		this.refreshDelay = timeout;
		this.portfolioRef = new WeakReference<>(pf);
		WeakReference ref = portfolioRef;

		NetLiqPnlPanel netLiq = new NetLiqPnlPanel(BaseDashboardPanel.backgroundColor, 0, timeout, pf::getBaseCurrency, pf);
		netLiq.addMouseListener(new WeakClickListener(this, ref));
		panels.put(DashBoardColumn.Type.PNL_LIQ, netLiq);
		panels.put(DashBoardColumn.Type.GROSS_NET_EXPOSURE, new ExposureDashboardPanel(BaseDashboardPanel.backgroundColor, 1, pf));
		for (BaseDashboardPanel panel : panels.values())
			add(panel);

		marginColumn.add(maintenanceCaption);
		marginColumn.add(maintenanceValue);
		marginColumn.add(initialCaption);
		marginColumn.add(initialValue);
		marginColumn.add(marginButton);
		marginColumn.add(countLabel);
		marginColumn.add(statusLabel);
		marginButton.addActionListener(new WeakPortfolioActionListener(this, ref));
		PortfolioClickListener marginClick = new PortfolioClickListener(this, portfolioRef);
		maintenanceValue.addMouseListener(marginClick);
		initialValue.addMouseListener(marginClick);
		marginShown = !pf.isMarginExcluded();
		marginColumn.setVisible(marginShown);
		add(marginColumn);

		varColumn.add(varCaption);
		varColumn.add(varValue);
		varColumn.add(esCaption);
		varColumn.add(esValue);
		// The VaR column starts hidden; setVarVisible, or showVarResult with parameters, shows it.
		varColumn.setVisible(false);
		add(varColumn);

		betaColumn.add(riskBetaPanel.getWeightedBeta().getCaptionLabel());
		betaColumn.add(riskBetaPanel.getWeightedBeta().getValueLabel());
		betaColumn.add(riskBetaPanel.getAverageBeta().getCaptionLabel());
		betaColumn.add(riskBetaPanel.getAverageBeta().getValueLabel());
		betaColumn.setVisible(pf.isBetaWeighted());
		add(betaColumn);

		addComponentListener(new DashBoardResizeListener(this));
		pf.addListener(new DashBoardPortfolioListener(this));
		pf.addListener(new MainPanelPortfolioListener(this));
		// Strip visibility follows the legend setting of the portfolio's subscriptions; the full
		// update below runs even when the strip is hidden.
		setVisible(pf.getSubscriptions().getSettings().isShowLegend());
		updateDisplay(pf, true);
	}

	/** the columns wrap onto a further row where the strip is narrower than they are (as the VaR column next to the margin): as wide as its widest row, as high as its rows */
	@Override
	public Dimension getPreferredSize() {
		// Simulates the wrapping of the visible children, with 8-pixel gaps, inside the width less
		// 16. For example, width 316 gives max 300; children 120, 150 and 100 wide give a first
		// row of 120+8+150 = 278, and 100 wraps because 278+100 > 300. The widest row is 278, so
		// the returned width is 294, and the height is the sum of each row's tallest child or the
		// flow height if larger. Before the strip has a width, the plain flow size is returned.
		Dimension size = super.getPreferredSize();
		int max = getWidth() - 16, x = 0, row = 0, height = 0, widest = 0;
		if (max <= 0)
			return size;
		for (Component c : getComponents()) {
			if (!c.isVisible())
				continue;
			Dimension d = c.getPreferredSize();
			if (x > 0 && x + d.width > max) {
				height += row;
				x = row = 0;
			}
			x += (x > 0 ? 8 : 0) + d.width;
			row = Math.max(row, d.height);
			widest = Math.max(widest, x);
		}
		return new Dimension(widest + 16, Math.max(size.height, height + row));
	}

	/** applies the window's font to the labels of the strip */
	public void applyFonts() {
		Messages.applyFont(this, MenuItemFactory.fontSource.getFont());
		for (BaseDashboardPanel panel : panels.values())
			panel.applyFontChanges();
		revalidate();
		repaint();
	}

	/**
	 * Requests the brief margin of the portfolio; a request that still runs is kept unless forced.
	 */
	public void requestMargin(Portfolio pf, boolean force) {
		// A running request (non-null control) blocks a new one unless forced; when forced, it is
		// cancelled first.
		if (riskServiceControl != null) {
			if (!force)
				return;
			riskServiceControl.cancelRequest();
		}
		OlapModel model = pf.getContext() == null ? null : pf.getContext().getOlapModel();
		OnDemandQueryManager2 manager = model == null ? null : model.getQueryManager();
		// Without a context, OLAP model or query manager the method returns before a new
		// StatusUpdater is made.
		if (manager == null)
			return;
		statusUpdater = new StatusUpdater(this, pf);
		// The control stays set while the request runs; setMarginReport with a report, or
		// setMarginFailed(true), clears it.
		riskServiceControl = manager.requestBriefMargin(statusUpdater);
	}

	/** marks the shown margin as out of date; with clear the values are blanked */
	public void invalidateMargin(boolean clear) {
		// Without a stored report, updateMarginInfo falls back to the portfolio's totals.
		marginReport = null;
		if (clear)
			setMarginValues(this, emptyValue(), emptyValue(), null, null);
	}

	/** shows the portfolio's current values; full also rebuilds the margin values */
	public void updateDisplay(Portfolio pf, boolean full) {
		updatePortfolioInfo(this, pf);
		updateNetLiquidationValue(this, pf);
		updateRiskInfo(this, pf);
		if (full && marginShown) {
			// A StatusUpdater that already holds a result has it replayed through ReloadTask3;
			// otherwise the margin comes from the stored report or the portfolio's totals.
			if (statusUpdater != null && StatusUpdater.getResult(statusUpdater) != null)
				new ReloadTask3(statusUpdater).run();
			else
				updateMarginInfo(this, pf);
		}
		revalidate();
		repaint();
	}

	/** an active bar shows results that wait for a refresh; the refresh follows after the delay */
	public void setActive(boolean active) {
		refreshState = active;
		// The status label is disabled, and so drawn greyed, while the results wait for a refresh.
		statusLabel.setEnabled(!active);
		if (active)
			new DelayedRefreshTask(this, portfolioRef).run();
	}

	public void setPortfolioVisible(Portfolio pf, boolean visible) {
		setVisible(visible);
		if (visible && pf != null)
			updateDisplay(pf, true);
	}

	public void setVarVisible(boolean visible) {
		varColumn.setVisible(visible);
		revalidate();
	}

	/** shows VaR and ES of the last on-demand request; failed symbols and the time go to the tooltip */
	public void showVarResult(String var, String es, VarRequestParams params, List<String> failedSymbols, String lastUpdated) {
		varValue.setText(var);
		esValue.setText(es);
		// With a time t and failed symbols A and B, the tooltip reads "t; A, B". With neither, the
		// tooltip is removed.
		StringBuilder tip = new StringBuilder();
		if (lastUpdated != null)
			tip.append(lastUpdated);
		if (failedSymbols != null && !failedSymbols.isEmpty())
			tip.append(tip.length() > 0 ? "; " : "").append(String.join(", ", failedSymbols));
		varColumn.setToolTipText(tip.length() == 0 ? null : tip.toString());
		// Null parameters leave the column's visibility as it was.
		if (params != null)
			varColumn.setVisible(true);
	}

	public void setVarVisible(boolean visible, OnDemandVarPanel source) {
		setVarVisible(visible);
	}

	public void showVarResults(String var, String es, Currency currency, VarRequestParams params, List<String> failedSymbols, String comment, VarRequestParams.CalcMode calcMode) {
		// The comment goes into the tooltip in place of the update time.
		showVarResult(var, es, params, failedSymbols, comment);
	}

	public void updateVarStatus(boolean active, OnDemandVarPanel source) {
		setActive(active);
	}

	public void setColumnVisible(boolean visible, DashBoardColumn.Type type) {
		BaseDashboardPanel panel = panels.get(type);
		// A type with no panel in the map is ignored.
		if (panel == null)
			return;
		panel.setVisible(visible);
		Portfolio pf = portfolioRef.get();
		if (visible && pf != null)
			panel.refresh(pf);
		revalidate();
		repaint();
	}

	// accessors of the listeners and tasks

	static ValueWithCurrencyITF emptyValue() {
		// Each call returns a new EmptyValue, which formatValue always shows as the ellipsis.
		return new EmptyValue();
	}

	static Long getRefreshDelay(StatusBarView panel) {
		return panel.refreshDelay;
	}

	static boolean getRefreshState(StatusBarView panel) {
		return panel.refreshState;
	}

	static OdRiskServiceControlIf getRiskServiceControl(StatusBarView panel) {
		return panel.riskServiceControl;
	}

	static boolean isMarginShown(StatusBarView panel) {
		return panel.marginShown;
	}

	static void setMarginReport(StatusBarView panel, BriefMarginReport report) {
		panel.marginReport = report;
		// A report clears the failed flag and the running control, so requestMargin can send again
		// without force, and its time stamp goes to the status line. A null report only drops the
		// stored one.
		if (report != null) {
			panel.marginFailed = false;
			panel.riskServiceControl = null;
			setStatusMessage(panel, false, report.getTimeStamp());
		}
	}

	/** shows the margin of the stored report, else the margin the portfolio holds */
	static void updateMarginInfo(StatusBarView panel, Portfolio pf) {
		BriefMarginReport report = panel.marginReport;
		// Only a valid report is used, and its time stamp becomes the tooltip of both values.
		if (report != null && report.isValid()) {
			setMarginValues(panel, new MaintenanceMarginValue(panel, report), new InitialMarginValue(panel, report), report.getTimeStamp(), report.getTimeStamp());
			return;
		}
		updateMaintenanceMargin(panel, pf);
		updateInitialMargin(panel, pf);
	}

	static void setCount(StatusBarView panel, int excluded) {
		// A count of zero or less hides the label and empties its text.
		panel.countLabel.setText(excluded > 0 ? Messages.getMessage("DashBoard.ExcludedCount", excluded) : "");
		panel.countLabel.setVisible(excluded > 0);
	}

	static void setStatusMessage(StatusBarView panel, boolean error, String message) {
		panel.statusLabel.setText(message == null ? "" : message);
		// Error messages are shown in red, all others in the dashboard foreground colour.
		panel.statusLabel.setForeground(error ? Color.RED : BaseDashboardPanel.foregroundColor);
	}

	static void setMarginFailed(StatusBarView panel, boolean failed) {
		panel.marginFailed = failed;
		if (failed)
			panel.riskServiceControl = null;
	}

	static void setMarginValues(StatusBarView panel, ValueWithCurrencyITF maintenance, ValueWithCurrencyITF initial, String maintenanceTip, String initialTip) {
		Portfolio pf = panel.portfolioRef.get();
		// Without a portfolio the format is null, and formatValue prints the raw number with
		// String.valueOf.
		MeasureFormatSettings format = pf == null ? null : MeasureFormatSettings.fromRiskSession(pf);
		panel.maintenanceValue.setText(formatValue(format, maintenance));
		panel.maintenanceValue.setToolTipText(maintenanceTip);
		panel.initialValue.setText(formatValue(format, initial));
		panel.initialValue.setToolTipText(initialTip);
	}

	/** shows a margin result: a failed or empty one blanks the values */
	static void showMarginResult(StatusBarView panel, StatusUpdater.Result result, Portfolio pf, boolean failed, boolean relayout) {
		// A failure or a missing result clears the control and blanks both values. A result
		// instead stores its report, redraws the margin and shows the excluded count.
		if (failed || result == null) {
			setMarginFailed(panel, true);
			setMarginValues(panel, emptyValue(), emptyValue(), null, null);
		} else {
			setMarginReport(panel, result.getReport());
			updateMarginInfo(panel, pf);
			setCount(panel, result.getCount());
		}
		if (relayout) {
			panel.revalidate();
			panel.repaint();
		}
	}

	static void setBetaWeighting(StatusBarView panel, boolean betaWeighted) {
		panel.riskBetaPanel.getWeightedBeta().setVisible(betaWeighted);
		panel.riskBetaPanel.getAverageBeta().setVisible(betaWeighted);
		panel.betaColumn.setVisible(betaWeighted);
	}

	static void updateNetLiquidationValue(StatusBarView panel, Portfolio pf) {
		BaseDashboardPanel netLiq = panel.panels.get(DashBoardColumn.Type.PNL_LIQ);
		if (netLiq != null)
			netLiq.refresh(pf);
	}

	static void updateMaintenanceMargin(StatusBarView panel, Portfolio pf) {
		ValueWithCurrencyITF value = pf.getTotalValue(PortfolioTotalValueType.MAINTENANCE_MARGIN);
		panel.maintenanceValue.setText(formatValue(MeasureFormatSettings.fromRiskSession(pf), value));
		panel.maintenanceValue.setToolTipText(value == null ? null : value.getTimeStamp());
	}

	static void updateInitialMargin(StatusBarView panel, Portfolio pf) {
		ValueWithCurrencyITF value = pf.getTotalValue(PortfolioTotalValueType.INITIAL_MARGIN);
		panel.initialValue.setText(formatValue(MeasureFormatSettings.fromRiskSession(pf), value));
		panel.initialValue.setToolTipText(value == null ? null : value.getTimeStamp());
	}

	/** the columns that depend on the portfolio's settings: margin, exposure and beta */
	static void updatePortfolioInfo(StatusBarView panel, Portfolio pf) {
		// Recomputed here so that a settings change hides or shows the margin column. The exposure
		// panel refreshes only while it is visible.
		panel.marginShown = !pf.isMarginExcluded();
		panel.marginColumn.setVisible(panel.marginShown);
		setBetaWeighting(panel, pf.isBetaWeighted());
		BaseDashboardPanel exposure = panel.panels.get(DashBoardColumn.Type.GROSS_NET_EXPOSURE);
		if (exposure != null && exposure.isVisible())
			exposure.refresh(pf);
	}

	static void updateRiskInfo(StatusBarView panel, Portfolio pf) {
		// The beta measures are refreshed only for a beta-weighted portfolio.
		if (pf.isBetaWeighted())
			RiskBetaPanel.refreshMeasures(panel.riskBetaPanel, pf);
	}

	public static Map<DashBoardColumn.Type, BaseDashboardPanel> getPanels(StatusBarView panel) {
		return panel.panels;
	}

	/** the margin of this strip is requested through {@link #requestMargin}; it has no brief margin columns */
	public static BriefMarginSource getBriefMarginSource(StatusBarView panel) {
		return null;
	}

	public static void refreshBetaWeighted(StatusBarView panel) {
		Portfolio pf = panel.portfolioRef.get();
		if (pf == null)
			return;
		setBetaWeighting(panel, pf.isBetaWeighted());
		updateRiskInfo(panel, pf);
		panel.revalidate();
	}

	/** a narrow strip hides the currencies of the columns, a wide one shows them */
	public static void onResized(StatusBarView panel) {
		// getPreferredSize wraps at the current width. As a result, the strip counts as narrow
		// only when one visible child alone is wider than the width less 16, or before the strip
		// has a width.
		boolean wide = panel.getWidth() >= panel.getPreferredSize().width;
		for (BaseDashboardPanel column : panel.panels.values())
			column.updateItems(wide);
		panel.revalidate();
	}

	private static String formatValue(MeasureFormatSettings format, ValueWithCurrencyITF value) {
		// A null value or a null amount shows the ellipsis; a missing format prints the bare
		// number.
		if (value == null || value.getValue() == null)
			return RiskNavConstants.pivotEllipsis;
		if (format == null)
			return String.valueOf(value.getValue());
		return format.formatValueWithCurrency(RiskMeasure.Value, value);
	}

	/** a value not known (yet): no amount, no currency */
	private static class EmptyValue implements ValueWithCurrencyITF {
		@Override
		public Double getValue() {
			return null;
		}

		@Override
		public String getTimeStamp() {
			return null;
		}

		@Override
		public Currency getCurrency() {
			return null;
		}
	}
}
