/*
 * Hosts the margin sensitivity view. A MarginSensPanel of controls sits on top, and below it a
 * hint label sits above a titled border panel that holds the pivot table placed there by
 * onPivotUpdated. The panel reports back through the PanelHost callbacks. applyResponse stores the
 * latest parser and request, which getTitle and getMarginTotal then read. showMessage and
 * setLoading switch between showing the hint label and showing the bordered result area. onShow
 * refreshes the panel's data only on its first call.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequest;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ji18n.RiskNavLanguage;

public class MarginSensContainer extends JPanel implements PanelHost, PivotListener, ConfigurableFontsIf {
	private static final String marginTitle = RiskNavLanguage.getInstance().translate("RiskNav.MarginSensitivity");
	private static final String marginTooltip = RiskNavConstants.marginSensNeedsPositionHint;

	/**
	 * The MainView passed as modeFlags; every context lookup (portfolio, settings, pivot table)
	 * goes through it.
	 */
	private final MainView owner;

	private JPanel centerPanel = null;


	private JPanel borderPanel = null;
	private TitledBorder titledBorder = null;
	private JLabel titleLabel = null;

	private MarginSensPanel marginPanel = null;

	private MarginSensitivityRequest requestModel;

	/**
	 * Latest parsed response; stays null until applyResponse is first called.
	 */
	private MarginSensitivityParser requestProvider;

	/**
	 * Lets onShow refresh only once; getAndSet makes the check and the reset a single step.
	 */
	private final AtomicBoolean firstRun = new AtomicBoolean(true);


	public MarginSensContainer(MainView modeFlags) {
		super(new BorderLayout());
		this.owner = modeFlags;
		JPanel maxLossPanel = new JPanel(new BorderLayout());
		maxLossPanel.setOpaque(false);
		// The label starts with the "needs position" hint and is later reused by showMessage for
		// any message text.
		this.titleLabel = new JLabel(marginTooltip);
		this.titleLabel.setFont(this.titleLabel.getFont().deriveFont(16f));
		this.titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.titleLabel.setVerticalAlignment(SwingConstants.TOP);
		this.titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		this.titleLabel.setForeground(RiskNavConstants.colorTabDisabledForeground);
		maxLossPanel.add(this.titleLabel, BorderLayout.NORTH);
		// getCenterPanel runs getBorderPanel, which creates titledBorder; updateFonts below
		// dereferences titledBorder, so this call must come first.
		maxLossPanel.add(this.getCenterPanel(), BorderLayout.CENTER);
		this.add(maxLossPanel, BorderLayout.CENTER);
		// Creating the margin panel here registers its request handler and portfolio listener and
		// loads stored settings before updateFonts touches it.
		this.add(this.getMarginPanel(), BorderLayout.NORTH);
		this.addMouseListener(this.owner.getContext().getOlapModel().getPivotTable().getMouseHandler());
		this.updateFonts();
		// The background is copied from the context's pivot table so the view blends with it.
		this.setBackground(this.getTable().getBackground());
	}


	/**
	 * Called to propagate ConfigurableFonts updates to updatable fields of this component
	 */
	@Override
	public void updateFonts() {
		MenuItemFactory.labelFontApplier.applyFont(this.titleLabel);
		// Depends on the constructor having already built the border panel.
		this.titledBorder.setTitleFont(MenuItemFactory.titleFont.getFont());
		ConfigurableFontsIf.update(this.marginPanel);
	}


	protected MainView getOwner() {
		return this.owner;
	}

	public MarginSensitivityRequest getRequestModel() {
		return this.requestModel;
	}

	/**
	 * Logs the view and refreshes the data on the first showing.
	 */
	public void onShow() {
		// Every showing is logged, but only the first one triggers a data refresh.
		Messages.logView("MarginSensitivity");
		if (this.firstRun.getAndSet(false)) {
			this.getMarginPanel().refreshData();
		}
	}

	/**
	 * interface method
	 */
	@Override
	public String getTitle() {
		// Returns null until a response has been applied; after that it returns the parser's
		// update time.
		return this.requestProvider == null ? null : this.requestProvider.getUpdateTime();
	}

	@Override
	public void applyResponse(MarginSensitivityParser data, MarginSensitivityRequest request) {
		// Both values are replaced together so that getTitle, getMarginTotal and getRequestModel
		// all reflect the same response.
		this.requestProvider = data;
		this.requestModel = request;
	}

	@Override
	public double getMarginTotal() {
		// 0.0 before any response. MarginSensPanel.updateLowCash compares this value with the net
		// value, so with no response and a positive net value no low-cash warning appears.
		return this.requestProvider == null ? 0.0 : this.requestProvider.getMaxChange();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPivotUpdated(PivotTable pivotTable) {
		// Puts the table into the CENTER slot of the titled panel, which setLoading shows or
		// hides.
		this.getBorderPanel().add(pivotTable, BorderLayout.CENTER);
	}

	private PivotTable getTable() {
		RiskNavContext navTab = this.getOwner().getContext();
		// Unlike the mouse handler lookup in the constructor, this reads getPivot() and returns
		// null when there is no context.
		return navTab == null ? null : navTab.getOlapModel().getPivot();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDataUpdated(PositionInsertPanel pos) {
	}

	/**
	 * @return javax.swing.JPanel
	 */
	private JPanel getCenterPanel() {
		if (this.centerPanel == null) {
			this.centerPanel = new JPanel(new BorderLayout());
			this.centerPanel.add(this.getBorderPanel(), BorderLayout.CENTER);
			this.centerPanel.setOpaque(false);
		}
		return this.centerPanel;
	}

	/**
	 * Toggling the border rather than the panel lets the title disappear while keeping
	 * titledBorder for later reuse and font updates.
	 */
	private void setBorderVisible(boolean visible) {
		if (visible) {
			this.getBorderPanel().setBorder(this.titledBorder);
		} else {
			this.getBorderPanel().setBorder(null);
		}
	}


	/**
	 * @return javax.swing.JPanel
	 */
	private JPanel getBorderPanel() {
		if (this.borderPanel == null) {
			this.borderPanel = new JPanel(new BorderLayout());
			this.titledBorder = BorderFactory.createTitledBorder(marginTitle);
			this.borderPanel.setBorder(this.titledBorder);
			this.borderPanel.setOpaque(false);
		}
		return this.borderPanel;
	}

	/**
	 * @return com.solvirix.riskNav.view.main.MarginSensPanel
	 */
	public MarginSensPanel getMarginPanel() {
		if (this.marginPanel == null) {
			RiskNavContext context = this.owner.getContext();
			// The context's getDelay() becomes the panel's second constructor argument, which the
			// panel keeps as accountId and hands to its refresh button controller.
			this.marginPanel = new MarginSensPanel(this, context.getDelay());
			this.marginPanel.setOpaque(false);
		}
		return this.marginPanel;
	}

	public Refreshable getMarginModel() {
		return this.getMarginPanel().getModelListener();
	}

	public PositionUpdater getSettings() {
		// The names cross over: getSensSettings returns the panel's PositionUpdater, and
		// getSensEditor returns its ContractEdits as a ContractFilter.
		return this.getMarginPanel().getSensSettings();
	}

	public ContractFilter getRequestState() {
		return this.getMarginPanel().getSensEditor();
	}


	@Override
	public Portfolio getPortfolio() {
		// Each step is null-checked, so the result is null when there is no owner or context.
		RiskNavContext context = this.owner == null ? null : this.owner.getContext();
		return context == null ? null : context.getRealDataStore();
	}

	public boolean isUpdating() {
		return this.getMarginPanel().isUpdating();
	}


	@Override
	public void showMessage(boolean visible, String message) {
		// Showing a message also turns loading off, hiding the bordered results. Hiding the
		// message does not bring them back; that needs a separate setLoading(true).
		this.titleLabel.setText(message);
		this.titleLabel.setVisible(visible);
		if (visible) {
			this.setLoading(false);
		}
	}

	@Override
	public void setLoading(boolean loading) {
		// While loading is true, the titled border and the center panel are shown; when false,
		// both are hidden.
		this.setBorderVisible(loading);
		this.getCenterPanel().setVisible(loading);
	}

	@Override
	public void reloadPortfolio() {
		PivotTable table = this.getTable();
		if (table == null) {
			// Without a context there is no table to repaint.
			return;
		}
		table.revalidate();
		table.repaint();
	}

	@Override
	public void refreshView() {
		// Restores the default hint and, through showMessage, hides the result area.
		this.showMessage(true, marginTooltip);
	}

	/**
	 * @see com.solvirix.riskNav.view.main.PanelHost#getTab()
	 */
	@Override
	public RiskNavContext getTab() {
		return this.getOwner().getContext();
	}

}
