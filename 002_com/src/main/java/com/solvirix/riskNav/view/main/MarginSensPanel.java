/*
 * Builds the row of margin sensitivity controls: a position-increment label, four request-type
 * radio buttons, the sensitivity sub-panel, refresh and cancel buttons, a warning icon and label,
 * and a progress bar. It restores the user's last settings from an XML string held in
 * RiskNavSettings and saves them again whenever a request type is chosen. On refresh it turns the
 * selected type and the per-contract sizes into a MarginSensitivityRequest and submits it to the
 * portfolio's on-demand service. Responses go to the MarginDataHandler registered in the
 * constructor. The ready flag blocks saving and refreshing while stored settings are being
 * applied. The static accessors give the package's action and listener classes access to this
 * state.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.components.icons.FontTypeAwareIconIf;
import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequest;
import com.solvirix.riskNav.ondemand.MarginSensitivityRequestHandler;
import com.solvirix.riskNav.ondemand.OdmMarginHelper;
import com.solvirix.riskNav.ondemand.OnDemandPositionsManager;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.view.ComponentFactory;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.RefreshButtonController;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import ji18n.RiskNavLanguage;

import riskenv.ia.gui.ImageIconButtonBuilder;

/*
 * Panel with the controls of the margin sensitivity report.
 */
public class MarginSensPanel extends JPanel implements ConfigurableFontsIf {
	/**
	 * Formatter for integer values
	 */
	public static final NumberFormat integerFormat = Messages.getFormatters().getIntegerInstanceOfNumberFormat();
	/**
	 * Alias of integerFormat under a second name.
	 */
	public static final NumberFormat formatter = integerFormat;
	/**
	 * Portfolio events relevant to the margin sensitivity report
	 */
	public static final EnumSet<PoEvent> portfolioEvents = EnumSet.of(PoEvent.BASE_CURRENCY, PoEvent.MARGIN_MODE, PoEvent.MARGIN_TYPE, PoEvent.IB_ENTITY);
	// localized strings
	private static final String positionSizeTitle = RiskNavLanguage.getInstance().translate("RiskNav.PositionSize");
	private static final String byAssetTypeTitle = RiskNavLanguage.getInstance().translate("RiskNav.ByAssetType");
	private static final String orderDefaultsTitle = RiskNavLanguage.getInstance().translate("RiskNav.OrderDefaults");
	private static final String overallTitle = RiskNavLanguage.getInstance().translate("RiskNav.Overall");
	private static final String positionIncrementText = RiskNavLanguage.getInstance().translate("RiskNav.PositionIncrement") + ": ";
	// chars per column in numeric input fields present.
	private static final int columnCount = 10;

	// host bridge allowing access to resources of the parent container
	private final PanelHost panelContext;
	/**
	 * The shared ReportRefresher, handed to the data handler, the PositionUpdater and the
	 * sensitivity sub-panel alike.
	 */
	private final ReportRefresher sensCalc;
	/**
	 * Rendered by a ViewStateRenderer bound to this panel; reset(false) clears it in
	 * resetSettings.
	 */
	private final ViewStateStore dataModel;
	// handler for the responses of the on-demand requests
	private final MarginSensitivityRequestHandler requestManager;
	/**
	 * Both listeners are built with this panel; the portfolio listener is attached to the host's
	 * portfolio in the constructor.
	 */
	private Refreshable modelListener = new ScheduledRefresh(this);
	private PortfolioListenerIf portfolioListener = new PortfolioEventListener(this);
	// enables the low cash check
	private final boolean readOnly;

	/** model for the GUI fields */
	private final ContractEdits sensSettings;

	/**
	 * Shares sensSettings and sensCalc with the data handler, so edits made through it change the
	 * sizes sent by buildRequest.
	 */
	private final PositionUpdater sensEditor;


	// components
	private JLabel positionIncrementLabel;

	private JRadioButton overallButton;
	private JRadioButton orderDefaultsButton;
	private JRadioButton byAssetTypeButton;
	private JRadioButton currentSizeButton;

	/**
	 * In the shown code it is set only through setRequestType. It must be non-null before
	 * createRequest runs, because a switch on a null enum throws NullPointerException.
	 */
	private volatile OnDemandMarginSensControlPanel.RequestType requestType;
	/**
	 * Written by setUpdating and read by isUpdating and isBusyOf; volatile so reads from other
	 * threads see the latest value.
	 */
	private volatile boolean updating = false;

	// false while a stored report is being applied
	private boolean ready = true;

	/**
	 * Also passed to the RefreshButtonController and returned by refreshIntervalOf.
	 */
	private final Long accountId;
	private OverallPositionPanel sensPanel;
	private PerAssetTypeSettingsPanel reportState;
	private ImageIconButton warningsButton;
	private ImageIconLabel warningLabel;
	private ImageIconButton cancelButton;
	private RefreshButtonController refreshControl;
	private JProgressBar progressBar;

	// true if the margin total reaches or exceeds the portfolio net value
	private boolean lowCash = false;

	// true if the margin portfolio has obsoleted positions
	private boolean hasWarnings = false;


	/**
	 * Each action is built with this panel and its localized title; initRadioButtons creates one
	 * radio button per action.
	 */
	private final Action overallAction = new OverallRequestAction(this, overallTitle);

	private final Action orderDefaultsAction = new OrderDefaultsRequestAction(this, orderDefaultsTitle);

	private final Action byAssetTypeAction = new AssetTypeRequestAction(this, byAssetTypeTitle);

	private final Action currentSizeAction = new CurrentSizeRequestAction(this, positionSizeTitle);


	public MarginSensPanel(PanelHost view, Long accountId) {

		// Leading flow layout with a 5 px gap, so the controls appear left to right in the order
		// they are added.
		super(new FlowLayout(FlowLayout.LEADING, 5, 5));
		this.accountId = accountId;
		// The host's tab must already be available here, since readOnly is fixed for the panel's
		// lifetime.
		this.readOnly = view.getTab().isReady();
		this.panelContext = view;
		this.dataModel = new ViewStateStore(new ViewStateRenderer(this));
		this.sensSettings = new ContractEdits();
		this.sensCalc = new ReportRefresher(this);


		// The data handler needs dataModel, sensSettings and sensCalc, so those three are created
		// first.
		this.requestManager = new MarginDataHandler(this.dataModel, this.sensSettings, this.sensCalc, view, accountId);
		// Uses panelContext through getRequestHandler, which is why panelContext is assigned
		// above.
		this.getRequestHandler().addHandler(this.requestManager);

		this.sensEditor = new PositionUpdater(view, this.sensSettings, this.sensCalc);

		view.getPortfolio().addListener(this.portfolioListener);

		// Runs last because resetSettings clicks a radio button, and the resulting action may use
		// the handler, settings and editor built above.
		this.initComponents();
	}

	public Refreshable getModelListener() {
		return this.modelListener;
	}


	public PositionUpdater getSensSettings() {
		return this.sensEditor;
	}

	public ContractFilter getSensEditor() {
		return this.sensSettings;
	}


	/**
	 * Hides the editor of the sensitivity panel, if present.
	 */
	public void refreshPanel() {
		if (this.sensPanel != null) {
			this.sensPanel.hideEditor();
		}
	}

	/**
	 * Initialize swing components and add them to this.
	 */
	private void initComponents() {
		// The order is required: resetSettings clicks a radio button and sets increments on
		// sensPanel, so the buttons and sensPanel must exist. updateFonts also needs the cancel,
		// refresh and warning components.
		initPositionLabel();
		initRadioButtons();
		initSensPanel();
		initCancelButton();
		resetSettings();

		this.updateFonts();
	}

	/**
	 * Called to propagate ConfigurableFonts updates to updatable fields of this component
	 */
	@Override
	public void updateFonts() {
		FontTypeAwareIconIf.updateIconSizes(this.cancelButton, this.warningsButton, this.warningLabel);
		// refreshControl is non-null here because initSensPanel created it through
		// getRefreshControl.
		this.refreshControl.updateIcon();

		LayoutConstants.fontApplier.applyFont(this.positionIncrementLabel, this.overallButton, this.orderDefaultsButton, this.currentSizeButton, this.byAssetTypeButton);

		ConfigurableFontsIf.update(this.reportState, this.sensPanel);
	}

	/**
	 * Initialize sub-component of initComponents()
	 */
	private void initPositionLabel() {
		this.positionIncrementLabel = new JLabel(positionIncrementText);
		this.positionIncrementLabel.setName("RN-MarginSens-PositionIncrementLabel");

		this.add(this.positionIncrementLabel);

	}

	/**
	 * Initialize sub-component of initComponents()
	 */
	private void initRadioButtons() {

		this.overallButton = MenuItemFactory.createRadioButton(this.overallAction);
		this.overallButton.setName("RN-MarginSens-Overall");

		this.orderDefaultsButton = MenuItemFactory.createRadioButton(this.orderDefaultsAction);
		this.orderDefaultsButton.setName("RN-MarginSens-OrderDefaults");

		this.currentSizeButton = MenuItemFactory.createRadioButton(this.currentSizeAction);
		this.currentSizeButton.setName("RN-MarginSens-CurrentSize");

		this.byAssetTypeButton = MenuItemFactory.createRadioButton(this.byAssetTypeAction);
		this.byAssetTypeButton.setName("RN-MarginSens-ByAssetType");

		// add all
		ButtonGroup radios = new ButtonGroup();
		// Controls are added in getRadioButtons order (overall, order defaults, by asset type,
		// current size), not in creation order. The ButtonGroup keeps exactly one of them
		// selected.
		for (JRadioButton radioB : this.getRadioButtons()) {
			radios.add(radioB);
			this.add(radioB);
			radioB.setContentAreaFilled(false);
		}

	}

	/** initialize the sensitivity panel and its settings panel */
	private void initSensPanel() {
		this.reportState = new PerAssetTypeSettingsPanel();
		// The same listener is shared by the dialog holder and the sensitivity panel.
		ButtonClickListener listener = new ButtonClickListener(this, null);
		DialogHolder dialogHolder = new DialogHolder(this.reportState, listener, this.sensCalc, this.panelContext);
		// This is the first call to getRefreshControl, so the controller is created here; its
		// button is added to the row later, in initCancelButton.
		this.sensPanel = new OverallPositionPanel(dialogHolder, this.panelContext.getPortfolio().getRiskNavContext(), listener, this.sensCalc,
				this.getRefreshControl());
		this.add(this.sensPanel);
	}

	/**
	 * Initialize sub-component of initComponents()
	 */
	private void initCancelButton() {
		// Display the cancel button:
		ImageIconButtonBuilder builder = DialogFactory.createIconButtonBuilder(LayoutConstants.fontApplier, IconLoader.defaultSet, "Cancel")
				.name("RN-MarginSens-Cancel").action(this::onCancel)
				.adjustingMode(FontTypeAwareIconIf.AdjustingMode.PREFERRED_SIZE);
		// A disabled variant of the cancel icon is set only when DialogFactory.useDisabledIcons is
		// off.
		if (!DialogFactory.useDisabledIcons) {
			builder.disabledRefIcon(IconLoader.defaultSet);
		}
		this.cancelButton = builder.build();
		// Gives the order refresh, cancel, warnings button, warning label, then progress bar.
		this.add(this.getRefreshControl().getButton());
		this.add(this.cancelButton);
		this.warningsButton = ComponentFactory.createButton(false, IconRegistry.loadIcon(IconRegistry.WARN_YELLOW_KEY));
		this.warningsButton.setName("RN-MarginSens-WarningsBtn");
		this.warningLabel = ComponentFactory.createLabel(false, RiskNavConstants.hintPfChangedVarReport);
		this.warningLabel.setName("RN-MarginSens-WarningObsoleted");
		this.add(this.warningsButton);
		this.add(this.warningLabel);
		OnDemandClickListener listenerAdapter = new OnDemandClickListener(this);
		// Clicks on the warning label are handled by an OnDemandClickListener bound to this panel.
		this.warningLabel.addMouseListener(listenerAdapter);

		//adding progress bar:
		this.progressBar = Messages.createProgressBar();
		this.progressBar.setName("RN-MarginSens-ProgressBar");
		// Indeterminate because no completion fraction is tracked.
		this.progressBar.setIndeterminate(true);
		this.progressBar.setPreferredSize(new Dimension(80, 20));

		this.add(this.progressBar);
	}

	private RefreshButtonController getRefreshControl() {
		// Lazily created so that both initSensPanel and initCancelButton get the same controller.
		if (this.refreshControl == null) {
			this.refreshControl = new RefreshButtonController(new ViewCallback(this), this.accountId);
			this.refreshControl.getButton().setName("RN-MarginSens-Refresh");
		}
		return this.refreshControl;
	}


	/**
	 * Resets the values of the widgets on the panel.
	 */
	void resetSettings() {
		// Clears the view state first, then reapplies the stored or default settings on top.
		this.dataModel.reset(false);
		// load report or the default
		this.loadReportConfig();
	}


	JRadioButton[] getRadioButtons() {
		// A new array is built on each call, so callers may change it freely.
		return new JRadioButton[] { this.overallButton, this.orderDefaultsButton, this.byAssetTypeButton, this.currentSizeButton };
	}

	/**
	 * Builds a request to send to the backend.
	 */
	private MarginSensitivityRequest buildRequest() {
		// A null request passes through without user conids.
		MarginSensitivityRequest req = this.createRequest();
		if (req != null) {
			// The request carries the ids of every contract the user has edited.
			req.setUserConids(this.sensSettings.getAllIds());
		}
		return req;

	}

	private MarginSensitivityRequest createRequest() {
		// Per-contract sizes edited by the user, passed to every request builder.
		Map<ContractID, Integer> cids = this.getContractSizes();
		MarginSensitivityRequest req;
		// The volatile field is copied once so the switch and the warning log see the same value.
		OnDemandMarginSensControlPanel.RequestType rType = this.requestType;
		switch (rType) {
			case Overall:
				// Overall and CurrentSize pass the CategoryTabs on without a null check, whereas
				// OrderDefaults and AssetType below return null when it is missing.
				req = OdmMarginHelper.createScaledPortfolio(this.getSuperPortfolio(), this.sensPanel.getIncrement(), cids);
				break;

			case CurrentSize:
				req = OdmMarginHelper.createUnscaledPortfolio(this.getSuperPortfolio(), cids);
				break;

			case OrderDefaults:
				CategoryTabs tabs = this.getSuperPortfolio();
				if (tabs == null) {
					req = null;
				} else {
					req = OdmMarginHelper.createPortfolioWithDefaults(tabs, cids);
				}
				break;

			case AssetType:
				tabs = this.getSuperPortfolio();
				if (tabs == null) {
					req = null;
				} else {
					req = OdmMarginHelper.createPortfolioWithAssetScales(tabs, cids, this.sensPanel.getSizes());
				}
				break;

			default:
				// Any type not listed above logs a warning and falls back to a sample portfolio.
				LogWriter.Warn(this, "Invalid margin sens request type", rType);
				req = OdmMarginHelper.buildSamplePortfolio();
				break;
		}
		return req;
	}

	private Map<ContractID, Integer> getContractSizes() {
		return this.sensSettings.getAllValues();
	}


	/**
	 * Saves the current settings to the preferences.
	 */
	private void saveReport() {
		// A snapshot of type, increment, per-asset sizes and contract edits, serialized to XML
		// below.
		PanelSettings sr = new PanelSettings(this.requestType, this.sensPanel.getIncrement(), this.sensPanel.getSizes(), this.sensSettings);
		RiskNavSettings ps = this.getReportConfig();
		// Without a settings object, nothing is saved.
		if (ps == null) {
			return;
		}
		ps.setSelectedReportName(sr.toXml());
	}

	/**
	 * Loads the stored settings, or the defaults if they can't be read, and applies them.
	 */
	private void loadReportConfig() {
		RiskNavSettings ps = this.getReportConfig();
		PanelSettings toApply = null;
		try {
			// Any failure falls back to defaults: unreadable XML, or a NullPointerException when
			// getReportConfig returned null.
			toApply = PanelSettings.fromXml(ps.getSelectedReportName());
		} catch (Exception ex) {
			LogWriter.Warn(this, "Invalid margin sens. report config", ex);
			toApply = PanelSettings.createDefault();
		}
		this.applyReport(toApply);
	}

	/**
	 * Applies the state of the given Report to the panel state
	 *
	 * @param rep
	 */
	@SuppressWarnings("boxing")
	private void applyReport(PanelSettings rep) {
		// While ready is false, setRequestType skips saving and refreshData returns at once. This
		// keeps the click below from writing back half-applied settings. finally restores ready
		// even if applying throws.
		this.ready = false;
		try {
			OnDemandMarginSensControlPanel.RequestType reqType = rep.getRequestType();
			JRadioButton b = this.getButtonFor(reqType);
			// doClick fires the button's action just as a user click would; that is how
			// requestType gets set.
			b.doClick();

			this.sensPanel.setIncrement(rep.getPositionIncrement());
			this.sensPanel.setSizes(rep.getAssetTypeToVaryBy());
			ContractFilter reg = rep.getRegistry();
			// The stored contract edits replace the current ones in the shared ContractEdits.
			this.sensSettings.copyFrom(reg);
		} finally {
			this.ready = true;
		}

	}

	private JRadioButton getButtonFor(OnDemandMarginSensControlPanel.RequestType reqType) {
		assert reqType != null;

		switch (reqType) {
			case Overall:
				return this.overallButton;

			case OrderDefaults:
				return this.orderDefaultsButton;

			case AssetType:
				return this.byAssetTypeButton;

			case CurrentSize:
				return this.currentSizeButton;

			default:
				// null for any type without a matching button.
				return null;
		}
	}

	public boolean isUpdating() {
		return this.updating;
	}

	private void reloadAll() {
		// The edits are cleared first so that the reloaded portfolio starts with no user sizes.
		this.sensSettings.clearAll();
		this.panelContext.reloadPortfolio();
	}

	public void refreshData() {
		if (!this.ready) {
			return;
		}
		// Any pending refresh on the refresh button is stopped before a new decision is made.
		this.refreshControl.stopRefresh();
		// A request is only submitted when a tab other than bonds holds a non-empty position;
		// in every other case the host is asked to show its message instead.
		if (this.isMarginDisabled()) {
			MarginSensitivityRequest r = this.buildRequest();
			this.getRequestHandler().submit(r);
			return;
		}
		// Reached when isMarginDisabled is false, including when CategoryTabs is null.
		this.panelContext.refreshView();
	}

	public boolean isMarginDisabled() {
		// Returns true only when CategoryTabs exists and hasMatchingEntry() holds; refreshData
		// submits a request in exactly that case.
		CategoryTabs tabs = this.getSuperPortfolio();
		if (tabs == null) {
			return false;
		}
		if (tabs.hasMatchingEntry()) {
			return true;
		}
		return false;
	}

	/**
	 * @return the on-demand service of the portfolio
	 */
	private OnDemandPositionsManager getRequestHandler() {
		// The same service registers requestManager, receives submissions and handles cancel.
		return this.panelContext.getPortfolio().getOnDemand().getService();
	}

	/** @return the portfolio instance */
	private CategoryTabs getSuperPortfolio() {
		PanelHost context = this.panelContext;
		Portfolio portfolio = context == null ? null : context.getPortfolio();
		CategoryTabs tabs = portfolio == null ? null : portfolio.getCategoryTabs();
		if (tabs == null) {
			// The new Exception is logged only to record the caller's stack; nothing is thrown,
			// and callers must handle null.
			LogWriter.Warn("SuperPortfolio is null, due to unknown reason", new Exception("Stack trace"));
		}
		return tabs;
	}

	private RiskNavSettings getReportConfig() {
		PanelHost context = this.panelContext;
		Portfolio portfolio = context == null ? null : context.getPortfolio();
		RiskNavContext navCtx = portfolio == null ? null : portfolio.getRiskNavContext();
		return navCtx == null ? null : navCtx.getSettings();
	}

	private void updateLowCash() {
		if (!this.readOnly) {
			return;
		}
		// Cleared first, so if the net value cannot be read the flag ends up false.
		this.lowCash = false;
		Double portfolioTotal = OdmMarginHelper.getTotalValue(this.panelContext.getPortfolio(), PortfolioTotalValueType.NET_VALUE);
		double marginTotal = this.panelContext.getMarginTotal();
		// Example: margin total 50,000 and net value 40,000 give true; 40,000 against 40,000 also
		// gives true, since equality counts.
		boolean low = portfolioTotal == null ? false : marginTotal >= portfolioTotal;
		this.lowCash = low;
	}

	@SuppressWarnings("hiding")
	private void updateWarningTooltip() {
		String warningText = "";
		if (this.hasWarnings) {
			warningText = RiskNavConstants.hintPfChangedVarReport;
		}
		// Low cash is recomputed on every tooltip update, so the tooltip follows the latest
		// response.
		this.updateLowCash();
		if (this.lowCash) {
			StringBuilder sb = new StringBuilder();
			// The <hr/> separator appears only when the obsolete-position hint comes first; for
			// low cash alone, the tooltip is just the low-cash message.
			sb.append(warningText).append(this.hasWarnings ? "<hr/>" : "").append(DialogFactory.getMessage("HintLowCashLevel"));
			warningText = sb.toString();
		}
		warningText = MenuItemFactory.getHtmlFormatter().wrapWithHtmlFontSize(warningText);
		this.warningLabel.setToolTipText(warningText);
		// The label is shown if either condition holds and hidden otherwise.
		this.warningLabel.setVisible(this.hasWarnings || this.lowCash);
	}

	@SuppressWarnings("unused")
	private void onCancel(ActionEvent e) {
		// Cancels through the on-demand service; the event itself is not used.
		this.getRequestHandler().cancel();
	}

	public static JFormattedTextField createNumberField(NumberFormat format) {
		// This local formatter shadows the static field of the same name.
		NumberFormatter formatter = new NumberFormatter(format);
		MarginSensPanel.configureFormatter(formatter);
		return MarginSensPanel.createFormattedField(new DefaultFormatterFactory(formatter));
	}

	static JFormattedTextField createFormattedField(JFormattedTextField.AbstractFormatterFactory factory) {
		JFormattedTextField field = new JFormattedTextField();
		field.setFormatterFactory(factory);
		// Ten columns wide and right-aligned, as is usual for numbers.
		field.setColumns(MarginSensPanel.columnCount);
		field.setEditable(true);
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		return field;
	}

	static void configureFormatter(NumberFormatter formatter) {
		// Integer.class makes the field's value an Integer, and committing on each valid edit
		// updates the value while typing rather than only on focus loss.
		formatter.setValueClass(Integer.class);
		formatter.setCommitsOnValidEdit(true);
	}

	Long getAccountId() {
		return this.accountId;
	}

	// ---- accessors for the panel's actions and listeners ----

	static OverallPositionPanel getSensPanel(MarginSensPanel panel) {
		return panel.sensPanel;
	}

	/** A type the user picks is stored at once: the refresh button's tick reloads the stored settings (resetSettings). */
	static void setRequestType(MarginSensPanel panel, OnDemandMarginSensControlPanel.RequestType type) {
		panel.requestType = type;
		// During applyReport, ready is false, so the stored settings are not overwritten while
		// they are being loaded.
		if (panel.ready) {
			panel.saveReport();
		}
	}

	static ViewStateStore getRequestState(MarginSensPanel panel) {
		return panel.dataModel;
	}

	static void callReloadAll(MarginSensPanel panel) {
		panel.reloadAll();
	}

	static boolean isReady(MarginSensPanel panel) {
		return panel.ready;
	}

	static boolean isRunnable(MarginSensPanel panel) {
		// Same value as isReady; both report whether a stored report is currently being applied.
		return panel.ready;
	}

	static boolean isBusyOf(MarginSensPanel panel) {
		return panel.updating;
	}

	static RefreshButtonController getRefreshButton(MarginSensPanel panel) {
		return panel.getRefreshControl();
	}

	static ImageIconButton updateButtonOf(MarginSensPanel panel) {
		return panel.getRefreshControl().getButton();
	}

	static PanelHost getPortfolioHolder(MarginSensPanel panel) {
		return panel.panelContext;
	}

	/** The delay of the panel's deferred refreshes (the interval its refresh button runs with). */
	static Long refreshIntervalOf(MarginSensPanel panel) {
		// In MarginSensContainer, this value is the context's getDelay().
		return panel.accountId;
	}

	static ReportRefresher controlOf(MarginSensPanel panel) {
		return panel.sensCalc;
	}

	static void refreshOf(MarginSensPanel panel) {
		// Subject to the same ready check as refreshData itself.
		panel.refreshData();
	}

	boolean isReady() {
		return ready;
	}

	void callSaveReport() {
		saveReport();
	}

	PanelHost getPanelContext() {
		return panelContext;
	}

	OverallPositionPanel getSensPanel() {
		return sensPanel;
	}

	RefreshButtonController getRefreshButton() {
		return getRefreshControl();
	}

	ImageIconButton getWarningsButton() {
		return warningsButton;
	}

	ImageIconButton getCancelButton() {
		return cancelButton;
	}

	JProgressBar getProgressBar() {
		return progressBar;
	}

	boolean hasWarnings() {
		return hasWarnings;
	}

	void setHasWarnings(boolean hasWarnings) {
		this.hasWarnings = hasWarnings;
	}

	void setUpdating(boolean updating) {
		// Pairs with isUpdating and isBusyOf; nothing in this class sets it, so its value is
		// whatever the callers last set.
		this.updating = updating;
	}

	void callUpdateTooltip() {
		// Callers should call setHasWarnings first, since the tooltip reads hasWarnings as it is.
		updateWarningTooltip();
	}
}
