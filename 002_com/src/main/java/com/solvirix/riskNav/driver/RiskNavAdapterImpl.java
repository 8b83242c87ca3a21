/*
 * Implements the RiskNav adapter that the host environment uses to query features, create
 * portfolio frames and editors, relay hedge errors and show RiskNav dialogs. The constructor fills
 * the feature set, configures logging, prepares the what-if portfolio directory, sets the language
 * and registers the font listener. A single central host, created lazily and shared through an
 * atomic reference, backs portfolio sessions, settings and risk-position observation. Visibility
 * changes suspend or stop the host's sessions while hidden and restore them from two remembered id
 * sets when shown again. Beta calculation-method messages are cached and pushed to the beta
 * scenario panel once that editor exists.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogModuleConfigurator;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.pivot.PivotEnvironment;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.TpsContentPane;
import com.solvirix.riskNav.db.DefaultCentralPo;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.alarm.AlarmCallbackRetriever;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.LabeledIconButton;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.MessageCallbacks;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.VirtualTradeHelper;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.industry.IndustryPanel;
import com.solvirix.riskNav.view.manualbeta.BetaCalculationRequest;
import com.solvirix.riskNav.view.manualbeta.RequestListener;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioPanel;
import com.solvirix.riskNav.view.manualbeta.ManualBetaEditorPanel;

import java.awt.Font;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;

import ji18n.PivotLanguage;
import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.FontChangeListenerIf;
import riskenv.IaAdapterIf;
import riskenv.IaTraderIf.HedgeOrderErrorCode;
import riskenv.RiskNavAdapterIf;
import riskenv.ia.LanguageIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;
import riskenv.risknav.AlarmCallbackRetrieverITF;
import riskenv.risknav.FrameDefinition;
import riskenv.risknav.OptionPortfolioAlarmKeyIf;
import riskenv.risknav.PortfolioAnalysisFrameIf;

import riskfeed.api.RiskPositionObserverITF;

/**
 * Central implementation of the RiskNav adapter.
 * 
 */
public class RiskNavAdapterImpl implements RiskNavAdapterIf {

	/**
	 * Kept in a field so the same listener object is registered with the GUI tools; it forwards
	 * font changes to the static handler.
	 */
	private final FontChangeListenerIf fontChangeListener = RiskNavAdapterImpl::applyFontChange;

	/**
	 * Starts as true, so the first call to onVisibilityChanged with true does nothing and only a
	 * later hide takes effect.
	 */
	private boolean visible = true;

	/**
	 * Ids of sessions this adapter suspended when hidden; only these are unsuspended again when
	 * shown.
	 */
	private Set<String>	suspendedPfIds;
	/**
	 * Ids of sessions this adapter stopped when hidden; only these are restarted when shown.
	 */
	private Set<String>	resumePfIds;

	/**
	 * Null when the what-if portfolio store is disabled; otherwise the environment directory plus
	 * "rnpfs", set even if creating it failed.
	 */
	private final String ibisPfDir;
	
	/**
	 * Built on first request and then reused for every later call.
	 */
	private FrameDefinition industryEditorFrame;
	
	private FrameDefinition customBetaEditorFrame;

	private FrameDefinition betaScenarioEditorFrame;
	
	private final AlarmCallbackRetrieverITF alarmCallbackRetriever = new AlarmCallbackRetriever();
	/**
	 * CentralPO instance per application, created on demand.
	 */
	private AtomicReference<RiskNavHost> centralPo = new AtomicReference<>();
	/**
	 * Feature names answered by isFeatureSupported; the volatility product entries are recomputed
	 * by updateFeatureSet.
	 */
	private final Set<String> features;

	/*
	 * This is a volatile reference so that the reference contents are correctly loaded into the
	 * memory of other threads when dereferenced.
	 */
	private volatile BetaCalculationRequest calculationMethodMessage;

	/*
	 * As above.
	 */
	private volatile RequestListener calculationMethodListener;


	public RiskNavAdapterImpl() {

		// The set must exist before updateFeatureSet runs below, since it reads and changes it.
		features = new HashSet<>();

		suspendedPfIds = new HashSet<>();
		resumePfIds	= new HashSet<>();

		/* Logging configuration. */
		LogModuleConfigurator.configureFromXML("com/solvirix/pivot");
		LogModuleConfigurator.configureFromXML("com/solvirix/riskNav");

		/* Register the supported features. */
		if (FeatureFlags.isBetaEnabled()) features.add("beta");
		// Runs before the custom beta and later flags are added, so its size comparison covers
		// only the entries added so far.
		updateFeatureSet();
		if (FeatureFlags.isCustomBetaEnabled()) features.add("custombeta");
		if (FeatureFlags.debugClosing) features.add("debug_closing");
		if (FeatureFlags.riskNavFont) features.add("riskNavFont");

		if (FeatureFlags.isComboWhatIfEnabled()) features.add("comboWhatif");
		if (FeatureFlags.isComboMyPfMultipleEnabled()) features.add("comboMyPfMultiple");
		if (FeatureFlags.isComboMyPfSingleEnabled()) features.add("comboMyPfSingle");
		
		features.add("modernUI");
		features.add("modernUILightThemes");
		features.add("twsModalDialogsInRiskNavigator");
		features.add("twsModalDialogsInRiskNavigatorCloseButton");
		features.add("twsModalDialogsInRiskNavigatorWithTitle");
		features.add("RiskNavVolatilityTabMessage");
		features.add("TransferableMarginResponse");
		if (FeatureFlags.isTpsVolCoord2Enabled())	features.add("tpsVolCoord2");

		if (FeatureFlags.isWhatIfPfStoreEnabled()) {

			// The separator is added only when missing, so "env" and "env/" both yield "env/rnpfs"
			// where the separator is "/".
			final StringBuilder b = new StringBuilder();
			b.append(Directory.getInstance().getIaAdapter().getEnvironmentDirectory().trim());
			if (!b.toString().endsWith(File.separator)) {
				b.append(File.separator);
			}
			b.append("rnpfs");

			ibisPfDir = b.toString();

			boolean res = new File(ibisPfDir).exists();

			if (res) {
				LogWriter.Info(this, new Object[] { "What-if pf store dir exists", ibisPfDir });
			} else {

				// mkdir creates only the last path element; failure is logged as a warning and
				// construction goes on with the path still stored.
				res = new File(ibisPfDir).mkdir();

				if (res) {
					LogWriter.Info(this, new Object[] { "Created What-if pf store dir", ibisPfDir });
				} else {
					LogWriter.Warn(this, new Object[] { "Abortive trying to create What-if pf store dir",
							ibisPfDir });
				}
			}

		} else {

			ibisPfDir = null;
		}

		// Creates the central host on first use and touches its settings during construction.
		getCentralPo().getSettings();

		/* Set language */
		PivotLanguage.setLanguage(RiskNavLanguage.getInstance());
		final IaAdapterIf iaAdapter = Directory.getInstance().getIaAdapter();

		/* For the static Msgs-class in RiskNav-app. */
		final LanguageIf language = iaAdapter == null ? null : iaAdapter.getLanguage();
		final String lang = language == null ? null : language.getLanguage();

		if (lang != null) {

			// A language code such as "en" becomes the key "RN.Lang.EN"; with no adapter or
			// language the key is left unchanged.
			Messages.setLanguageKey("RN." + "Lang" + "." + lang.toUpperCase());
		}
		
		PivotEnvironment.setGuiAdapter(new PivotAdapterBridge(this, iaAdapter));

		/* Register as listener for font change events. */
		registerFontListener();

		LogWriter.Info(this, new Object[] { "Initialized RMs", RiskMeasure.values().length });
	}

	/*
	 * Add the font setting listener.
	 */
	private void registerFontListener() {

		final IaAdapterIf iaAdapter = Directory.getInstance().getIaAdapter();
		// Called from the constructor, which has already dereferenced the adapter without a null
		// check when building the directory path.
		iaAdapter.getGuiTools().addFontListener(fontChangeListener);
	}

	/**
	 * Recomputes the volatility product features; returns whether the feature set changed in size.
	 */
	public boolean updateFeatureSet() {

		// Size before the volatility entries are removed, compared with the size after they are
		// re-added.
		final int fSetSZ = features.size();

		features.remove("volprod");
		features.remove("mergeVolProds");

		// Separate volatility products imply "volprod"; "mergeVolProds" is added only when
		// products are enabled but not separate, e.g. enabled true and separate false gives both
		// entries.
		if (FeatureFlags.isVolProdEnabled() || FeatureFlags.isSeparateVolProds()) {

			features.add("volprod");

			if (!FeatureFlags.isSeparateVolProds()) {

				features.add("mergeVolProds");
			}
		}

		// If both entries were present and are added back, the size is the same and false is
		// returned.
		final boolean hasChanged = fSetSZ != features.size();

		/* Reset the shared constants. */
		if (RiskNavConstants.getCurrentTitle() != null) {

			// Replaced with a fresh two-element array only when a current title is already set.
			RiskContractSource.setConstants(new RiskNavConstants[2]);
		}

		return hasChanged;
	}

	@Override
	public boolean isFeatureSupported(final String feature) {

		return features.contains(feature);
	}

	@Override
	public PortfolioAnalysisFrameIf createPortfolioAnalysisFrame(final PortfolioAnalysisIf pfAnalysis,
			final Object window, final List<JMenu> chartMenus) {

		// Stays null when frame construction throws; the error is logged with the portfolio name
		// and null is returned to the caller.
		PortfolioAnalysisFrameIf result = null;

		try {

			final RiskNavFrame client = new RiskNavFrame(pfAnalysis, chartMenus);
			result = client.getFrameAccess();

		} catch (final Exception ex) {

			LogWriter.Error(this, new Object[] { "Can't create frame!", pfAnalysis.getPortfolio().getName(), ex });
		}

		return result;
	}

	@Override
	public JPanel createTpsContentPane(final PortfolioAnalysisIf ia, final PortfolioAnalysisIf activePortfolio) {

		return new TpsContentPane(ia, activePortfolio);
	}

	/**
	 * CentralPO instantiation on demand.
	 */
	public RiskNavHost getCentralPo() {

		// Atomic reference lets concurrent callers race to create the host while all end up using
		// one instance.
		RiskNavHost centralPO = centralPo.get();
		
		if (centralPO == null) {

			// Only the first successful compareAndSet stores its new host; a losing thread's
			// instance is dropped.
			if (centralPo.compareAndSet(null, new DefaultCentralPo())) {

				LogWriter.Info(this, new Object[] { "Set new CentralPO" });
			}

			// Re-read so a thread that lost the race returns the instance stored by the winner.
			centralPO = centralPo.get();
		}

		return centralPO;
	}

	@Override
	public synchronized void onVisibilityChanged(final boolean visible) {

		if (visible != this.visible) {

			this.visible = visible;

			final RiskNavHost host = getCentralPo();

			if (visible) {

				for (final String pfId : suspendedPfIds) {

					if (pfId != null) {

						Portfolio pf = null;

						try {

							// Lookup of the remembered id; a user-message failure is logged and
							// the session is treated as missing.
							pf = host.findSession(pfId, false);

						} catch (final UserMessageException ex) {

							LogWriter.Error(this, new Object[] { ex });
						}

						// Sessions closed or gone since being hidden are skipped with a warning
						// instead of being unsuspended.
						if (pf != null && pf.isClosed() == false) {

							pf.getEngine().setSuspended(false);

						} else {

							LogWriter.Warn(this, new Object[] { "Missing PO for pf that was suspended on close",
									pfId });
						}
					}
				}

				for (final String pfId : resumePfIds) {

					if (pfId != null) {

						Portfolio pf = null;

						try {

							pf = host.findSession(pfId, false);

						} catch (final UserMessageException ex) {

							LogWriter.Error(this, new Object[] { ex });
						}

						if (pf != null && !pf.isClosed()) {

							// Restarts only sessions that were stopped on hide and are still open.
							pf.getEngine().setRunning(true, true);
						}
					}
				}

				// Cleared after both loops so the next hide starts from empty sets.
				suspendedPfIds.clear();
				resumePfIds.clear();

			} else {

				// Settings are scraped before any session is suspended or stopped.
				host.getSettings().scrape();

				suspendedPfIds.clear();
				resumePfIds.clear();

				boolean pause;

				for (final Portfolio pf : host.getSessions()) {

					// A session is left unsuspended if it is keep-alive, already suspended or
					// pinned; only sessions this pass suspends are recorded.
					pause = pf.isKeepAlive();
					pause = pause || pf.getEngine().isSuspended();

					pause = pause || pf.isPinned();

					if (!pause) {

						pf.getEngine().setSuspended(true);
						suspendedPfIds.add(pf.getId());
					}

					// Independent of the suspend decision: any open session that is running is
					// stopped and recorded, even if it was kept unsuspended.
					pause = pf.isClosed();
					pause = pause || !pf.getEngine().isRunning();

					if (!pause) {

						resumePfIds.add(pf.getId());

						pf.getEngine().setRunning(false, true);
					}
				}
			}
		}
	}
	
	@Override
	public FrameDefinition getIndustryEditor(){
		// Built once with the central host and its edit menu, then the same definition is
		// returned.
		if (industryEditorFrame == null) {
			final IndustryPanel panel = new IndustryPanel(getCentralPo());
			final String title = Messages.getText("IndustryEditor");
			industryEditorFrame = new FrameDefinition(title, panel, Collections.singletonList(panel.getEditMenu()), 
					new IndustryFrameCustomizer(this, panel),
					FrameDefinition.HotkeyInstaller.NULL);		
		}
		return industryEditorFrame;
	}
	
	@Override
	public FrameDefinition getCustomBetaEditor(){
		if (customBetaEditorFrame == null) {
			customBetaEditorFrame = createCustomBetaEditor();
		}
		return customBetaEditorFrame;
	}
	
	private FrameDefinition createCustomBetaEditor() {
		final String title = Messages.getText("ManualBetaEditor");
		final ManualBetaEditorPanel panel = new ManualBetaEditorPanel();
		return new FrameDefinition(title, panel, Collections.emptyList(), 
						new ManualBetaFrameCustomizer(this, panel),
						FrameDefinition.HotkeyInstaller.NULL);
	}

	@Override
	public FrameDefinition getBetaScenarioEditor() {
		if (betaScenarioEditorFrame == null) {
			betaScenarioEditorFrame = createBetaScenarioEditor();
		}
		return betaScenarioEditorFrame;
	}

	private FrameDefinition createBetaScenarioEditor() {
		final String title = Messages.getText("BetaCalculationMethod");
		// Seeds the panel with the last cached request, which may be null if no message has
		// arrived yet.
		final BetaScenarioPanel panel = new BetaScenarioPanel(calculationMethodMessage);
		// Stored so later calculation-method messages are pushed straight to this panel.
		calculationMethodListener = panel.getChangeListener();
		return new FrameDefinition(title, panel, Collections.emptyList(), 
				new ManualBetaPanelFrameCustomizer(this, panel),
				FrameDefinition.HotkeyInstaller.NULL);
	}

	/**
	 * Show appropriate warnings to the user.
	 */
	@Override
	public void reportHedgeOrderCreationError(final ContractID id, final HedgeOrderErrorCode error,
			final String contractRescueDetails, final String exceptionDetails) {

		switch (error) {

		// These four codes are logged only and return without showing any dialog.
		case REGULAR_ORDER_NO_ORDERER:
		case REGULAR_ORDER_NOT_CLEARED:
		case REGULAR_ORDER_ALLOCATION:
		case RULE80A_TWO_ACCOUNTS:

			LogWriter.Warn(this, new Object[] { "BasketHedgeError", error, exceptionDetails, id });
			return;

		case NO_VALID_HEDGE_ACCOUNT:
			break;

		default:
			break;
		}

		// display the messages to the user

		if (error == HedgeOrderErrorCode.NO_VALID_HEDGE_ACCOUNT) {

			// No valid hedge account shows a prompt to choose an account before hedging.
			DialogFactory.showWarning(DialogFactory.getMainFrame(), DialogFactory.getText("PleaseSelectAccountThenHedge"),
					new String[] { DialogFactory.getText("InvalidAccountWarning") });

		} else {

			// All other codes show the general error with the exception details and the code name
			// appended to the translated warning label.
			DialogFactory.showWarning(DialogFactory.getMainFrame(),
					DialogFactory.getText("HedgeOrderGeneralError") + " " + exceptionDetails,
					new String[] { RiskNavLanguage.getInstance().translate("Pivot.Warning") + " " + error.name() });
		}
	}

	@Override
	public boolean isReadyForContractRiskChangedEvents() {
		// Reads the reference directly instead of calling getCentralPo, so it reports false rather
		// than creating the host before one exists.
		final RiskNavHost host = this.centralPo.get();
		return null == host ? false : host.isReady();
	}

	@Override
	public AlarmCallbackIf retrieveSubmitterAlarmCallback(final OptionPortfolioAlarmKeyIf optionPortfolioAlarmKey)
			throws AlarmCallbackException {
		return this.alarmCallbackRetriever.retrieveSubmitterAlarmCallback(optionPortfolioAlarmKey);
	}

	@Override
	public String getAppliedIbisPfDir() {

		return ibisPfDir;
	}

	@Override
	public void scrapeGlobalSettings() {

		// Uses the host obtained from Messages rather than this adapter's own reference.
		final RiskNavHost host = Messages.getHost();
		host.getSettings().scrape();
	}

	public void onCalculationMethodMsgArrived(final CalculationMethod calculationMethod, final List<String> idList) {

		// Cached before notifying, so a scenario panel created afterwards starts from this
		// request.
		final BetaCalculationRequest result = new BetaCalculationRequest(calculationMethod, idList);

		// update the cached result
		this.calculationMethodMessage = result;

		// and then pass it on to anyone interested
		final RequestListener listener = this.calculationMethodListener;
		if (listener != null) {
			listener.onRequest(result);
		}
	}

	@Override
	public void runInDbThread(final Runnable runnable) {
		final RiskNavHost host = Messages.getHost();
		// The runnable is posted to the database dispatcher rather than run on the calling thread.
		host.getDatabase().getDispatcher().post(runnable);
	}
	
	@Override
	public void showMessageDialogInRiskNav(int id, String messageText, Icon icon, boolean isModaleToDisplay, 
			Boolean ifNotModal, Runnable onYes, Runnable onNo, JFrame parent, Icon buttonIcon) {
		// Null or FALSE counts as false; e.g. non-modal with null runs onNo, with TRUE runs onYes.
		final boolean notModal = Boolean.TRUE.equals(ifNotModal);
		if (isModaleToDisplay) {
			RiskNavConstants.Messages.createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(messageText, icon,
					parent, onYes, onNo, id, buttonIcon, null);
		} else if (notModal) {
			onYes.run();
		} else {
			onNo.run();
		}
	}
	
	@Override
	public void showMessageDialogInRiskNav(int id, String messageAsHtml, Icon icon, boolean isModaleToDisplay, 
			Boolean ifNotModal, Runnable onYes, Runnable onNo, JFrame parent, JButton button) {
		// Delegates to the button-text overload with no button text.
		showMessageDialogInRiskNav(id, null, messageAsHtml, icon, isModaleToDisplay, ifNotModal, onYes, onNo, parent, button);
	}
		
	@Override
	public void showMessageDialogInRiskNav(int id, String buttonText, String messageAsHtml, Icon icon, boolean isModaleToDisplay, 
			Boolean ifNotModal, Runnable onYes, Runnable onNo, JFrame parent, JButton button) {
		final boolean notModal = Boolean.TRUE.equals(ifNotModal);
		if (isModaleToDisplay) {
			LabeledIconButton enhancedButton = new LabeledIconButton(buttonText, messageAsHtml, icon, null, button);
			Runnable cancel = null;
			
			// Only the virtual-trade permission message gets a cancel action, which saves the
			// user's changed default; every other id passes null.
			if (id == RiskNavConstants.Messages.ALLOW_VIRTUAL_TRADE.getMessageId()) {
				cancel = RiskNavAdapterImpl::saveVirtualTradeDefaultAction;  
			}
			
			// The same cancel action fills both of the last two callback slots of
			// MessageCallbacks.
			RiskNavConstants.Messages.createAndShowGlobalConfigSaveableTWSMessageAsRiskNavModalDialog(id, parent, enhancedButton, 
					new MessageCallbacks(onYes, onNo, cancel, cancel));
			
		} else if (notModal){
			onYes.run();
		} else {
			onNo.run();
		}
	}

	
	@Override
	public RiskPositionObserverITF getRiskPositionObserver() {

		// The central host serves as the observer and is created here if it does not exist yet.
		return getCentralPo();
	}
	
	
	private static void saveVirtualTradeDefaultAction() {
		VirtualTradeHelper.saveUserChangedDefaultAction();
	}

	/*
	 * Apply change of font.
	 */
	private static void applyFontChange(final Font font) {

		// Font changes are applied only through the menu item factory.
		final MenuItemFactory miFactory = MenuItemFactory.getInstance();
		miFactory.onFontChanged(font);
	}
}
