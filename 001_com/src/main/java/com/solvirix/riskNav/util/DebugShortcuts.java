package com.solvirix.riskNav.util;

import com.ib.jolt.util.Booleans;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;

import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;

import riskenv.Directory;

/**
 * Class used to install shortcuts for special actions and debugging on the root pane of a panel.
 *
 * Call DebugShortcuts.installOnPanel() to install the shortcuts and DebugShortcuts.uninstall() to remove them.
 */
public class DebugShortcuts {
	private static final String ADD_CONID_POSITION_ACTION = "ADD_CONID_POSITION"; //$NON-NLS-1$
	private static final String BIG_PLOT_DUMP_ACTION = "BIG_PLOT_DUMP"; //$NON-NLS-1$
	private static final String CONTRACT_STORE_CONID_ACTION = "CONTRACT_STORE_DEBUG_WITH_CONTRACT_ID"; //$NON-NLS-1$
	private static final String CONTRACT_STORE_DEBUG_ACTION = "CONTRACT_STORE_DEBUG"; //$NON-NLS-1$
	private static final String CONTRACT_STORE_MISSINGTPS_ACTION = "DEBUG_CONTRACT_STORE_MISSINGTPS"; //$NON-NLS-1$
	private static final String CONVERSION_DUMP_ACTION = "DEBUG_CONVERSION_DUMP"; //$NON-NLS-1$
	private static final String DBMANAGER_ACTION = "DBMANAGER"; //$NON-NLS-1$

	private static final int INPUT_MAP_CONDITION = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
	private static final String OLAP_VIEW_ACTION = "OLAP VIEW"; //$NON-NLS-1$
	private static final String PO_ON_THE_FLY_ACTION = "PO_ON_THE_FLY_RESULTS"; //$NON-NLS-1$
	private static final String RISKFEED_E_ACTION = "DEBUG_RISKFEED_E"; //$NON-NLS-1$
	private static final String RISKFEED_Q_ACTION = "DEBUG_RISKFEED_Q"; //$NON-NLS-1$
	private static final String RISKFEED_R_ACTION = "DEBUG_RISKFEED_R"; //$NON-NLS-1$
	private static final String RISKFEED_T_ACTION = "DEBUG_RISKFEED_T"; //$NON-NLS-1$
	private static final String RISKFEED_W_ACTION = "DEBUG_RISKFEED_W"; //$NON-NLS-1$
	private static final String STRESS_TEST_ACTION = "STRESS_TEST"; //$NON-NLS-1$
	private static final String TPSAGG_DUMP_ACTION = "DEBUG_TPSAGG_DUMP"; //$NON-NLS-1$
	private static final String UNRESOLV_COPY_ACTION = "DEBUG_UNRESOLV_COPY"; //$NON-NLS-1$
	private static final String MARGIN_REPORT_ACTION = "DEBUG_MARGIN_REPORT"; //$NON-NLS-1$
	private static final String DUMP_ALARMS_ACTION = "DEBUG_DUMP_ALARMS";	//$NON-NLS-1$
	/**
	 * Every action name this class may install, used to strip both key bindings and actions on
	 * uninstall. The conditional stress-test and on-the-fly actions are listed too, so removal
	 * does not depend on which of them were installed.
	 */
	private static final List<String> DEBUG_ACTION_KEYS = Collections.unmodifiableList(Arrays.asList(
		OLAP_VIEW_ACTION,
		DBMANAGER_ACTION,
		PO_ON_THE_FLY_ACTION,
		CONTRACT_STORE_DEBUG_ACTION,
		CONTRACT_STORE_MISSINGTPS_ACTION,
		CONTRACT_STORE_CONID_ACTION,
		CONTRACT_STORE_CONID_ACTION,
		TPSAGG_DUMP_ACTION,
		CONVERSION_DUMP_ACTION,
		RISKFEED_Q_ACTION,
		RISKFEED_W_ACTION,
		RISKFEED_E_ACTION,
		RISKFEED_R_ACTION,
		RISKFEED_T_ACTION,
		UNRESOLV_COPY_ACTION,
		BIG_PLOT_DUMP_ACTION,
		DUMP_ALARMS_ACTION,
		ADD_CONID_POSITION_ACTION,
		MARGIN_REPORT_ACTION,
		STRESS_TEST_ACTION));
	/**
	 * Root panes that currently carry the bindings. Guarded by the class lock through the
	 * synchronized entry points.
	 */
	private static final List<JRootPane> ROOT_PANES = new ArrayList<>();
	/**
	 * Panels still waiting for a root pane, each with an ancestor listener attached.
	 */
	private static final List<JPanel> ANCESTOR_PANELS = new ArrayList<>();

	/**
	 * Uninstalls all actions, input bindings and panel listeners installed by this class.
	 */
	public static synchronized void uninstall() {
		// Remove any ancestor listeners still on panels.
		removeListeners();

		// Remove any input bindings and actions still on root panes.
		removeAll(ROOT_PANES, INPUT_MAP_CONDITION, DEBUG_ACTION_KEYS);
	}

	/**
	 * Removes the ancestor listeners installed by this class from the tracked panels and clears the panel list.
	 */
	private static void removeListeners() {
		// Only the first AncestorAdapter on each panel is removed, so a panel registered twice
		// keeps its second listener.
		for (JPanel panel : ANCESTOR_PANELS) {
			AncestorAdapter listener = findAncestorListener(panel);

			if (listener != null) {
				panel.removeAncestorListener(listener);
			}
		}

		ANCESTOR_PANELS.clear();
	}

	/**
	 * Finds the ancestor listener installed by this class on the given panel.
	 *
	 * @param panel The panel to inspect.
	 * @return The first ancestor listener found, as an instance of {@code AncestorAdapter}, or {@code null} if none
	 * exists.
	 */
	private static AncestorAdapter findAncestorListener(JPanel panel) {
		AncestorAdapter result = null;

		// Matches by base type, so any AncestorAdapter subclass is removed, not only
		// PanelAncestorListener.
		for (AncestorListener listener : panel.getAncestorListeners()) {
			if (listener instanceof AncestorAdapter) {
				result = (AncestorAdapter)listener;
				break;
			}
		}

		return result;
	}

	/**
	 * Removes all actions with the given names from the root panes in the given list, and clears the list.
	 *
	 * @param rootPanes The root panes to modify.
	 * @param condition The input map condition where the given actions should be removed.
	 * @param keys The action names to remove.
	 */
	public static void removeAll(List<JRootPane> rootPanes, int condition, List<String> keys) {
		for (JRootPane rootPane : rootPanes) {
			removeInputs(rootPane, condition, keys);
			removeActions(rootPane, keys);
		}

		// The caller's list is emptied, so passing ROOT_PANES resets the tracking state.
		rootPanes.clear();
	}

	/**
	 * Removes all actions with the given names from the given root pane.
	 *
	 * @param rootPane The root pane to modify.
	 * @param keys The action names to remove.
	 */
	private static void removeActions(JRootPane rootPane, List<String> keys) {
		// getRootPane on a JRootPane returns the pane itself.
		ActionMap actionMap = rootPane.getRootPane().getActionMap();

		for (String key : keys) {
			actionMap.remove(key);
		}

		rootPane.getRootPane().setActionMap(actionMap);
	}

	/**
	 * Removes all input bindings associated with the given keys from the given root pane.
	 *
	 * @param rootPane The root pane to modify.
	 * @param condition The input map condition to modify.
	 * @param keys The action names to remove mapped inputs for.
	 */
	private static void removeInputs(JRootPane rootPane, int condition, List<String> keys) {
		InputMap inputMap = rootPane.getInputMap(condition);
		// Keystrokes are gathered first and removed afterwards, so the input map is never changed
		// while its keys are being walked.
		List<KeyStroke> foundKeys = new ArrayList<>(keys.size());

		for (KeyStroke allKey : inputMap.allKeys()) {
			// A keystroke is removed only when it maps to one of these action names, so bindings
			// from other code stay in place.
			if (keys.contains(inputMap.get(allKey))) {
				foundKeys.add(allKey);
			}
		}

		for (KeyStroke key : foundKeys) {
			inputMap.remove(key);
		}

		rootPane.setInputMap(condition, inputMap);
	}

	/**
	 * Portfolio2 may be null; it is only passed through to the actions that use both portfolios.
	 */
	public static synchronized void installOnPanel(JPanel panel, Portfolio portfolio1,
			Portfolio portfolio2) {
		JRootPane rootPane = panel.getRootPane();

		// A panel not yet inside a window has no root pane, so installation waits for the ancestor
		// listener.
		if (rootPane == null) {
			// No root pane yet: wait for the panel to be added to one.
			WeakReference<Portfolio> p1 = new WeakReference<>(portfolio1);
			WeakReference<Portfolio> p2 = new WeakReference<>(portfolio2);

			ANCESTOR_PANELS.add(panel);
			panel.addAncestorListener(new PanelAncestorListener(panel, p1, p2));
		} else {
			// Root pane available: change bindings immediately.
			installBindings(rootPane, portfolio1, portfolio2);
		}
	}

	/**
	 * Removes the bindings from this one pane only. Other tracked panes and pending panel
	 * listeners are left as they are.
	 */
	public static synchronized void uninstallRoot(JRootPane rootPane) {
		List<JRootPane> panes = new ArrayList<>(1);
		panes.add(rootPane);

		removeAll(panes, INPUT_MAP_CONDITION, DEBUG_ACTION_KEYS);
		// Stops uninstall from visiting this pane again.
		ROOT_PANES.remove(rootPane);
	}

	/**
	 * Installs bindings and actions on the given root pane, using the given portfolios for any UI actions.
	 *
	 * @param rootPane The root pane whose input bindings should be modified.
	 * @param portfolio1 The primary portfolio to use for UI actions.
	 * @param portfolio2 The secondary portfolio to use for UI actions, or null if none applicable.
	 */
	public static synchronized void installBindings(JRootPane rootPane, Portfolio portfolio1,
			Portfolio portfolio2) {
		// Wrap portfolios in weak references so actions won't prevent them from being GC'ed.
		WeakReference<Portfolio> p1 = new WeakReference<>(portfolio1);
		WeakReference<Portfolio> p2 = new WeakReference<>(portfolio2);

		// Track the root pane so its bindings can be removed later.
		ROOT_PANES.add(rootPane);

		// Key bindings for the debug actions, all on the root pane.
		InputMap inputMap = rootPane.getInputMap(INPUT_MAP_CONDITION);
		// All shortcuts except the on-the-fly one use Ctrl+Shift so they do not collide with
		// ordinary editing keys.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, BIG_PLOT_DUMP_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, OLAP_VIEW_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, DBMANAGER_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, CONTRACT_STORE_DEBUG_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, CONTRACT_STORE_CONID_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, ADD_CONID_POSITION_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, TPSAGG_DUMP_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, CONTRACT_STORE_MISSINGTPS_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, CONVERSION_DUMP_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, RISKFEED_Q_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, RISKFEED_W_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, RISKFEED_E_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, RISKFEED_R_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, RISKFEED_T_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, UNRESOLV_COPY_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, DUMP_ALARMS_ACTION);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		inputMap.put(keyStroke, MARGIN_REPORT_ACTION);

		// Add hidden feature for nightly builds
		boolean nightlyBuild = Directory.getInstance().getIaAdapter().getGuiTools().isNightlyBuild();

		// The stress-test key is bound only when its action is also installed below. Both checks
		// must stay in step, or a key will point at a missing action.
		if (nightlyBuild) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
			inputMap.put(keyStroke, STRESS_TEST_ACTION);
		}

		// Regression only enabled by the advanced debug flag.
		if (Booleans.getBoolean("risknav.advanced.debug")) {
			// F4 has no modifier, so while the flag is set it overrides any plain F4 binding below
			// the root pane.
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
			inputMap.put(keyStroke, PO_ON_THE_FLY_ACTION);
		}

		rootPane.setInputMap(INPUT_MAP_CONDITION, inputMap);

		// now to install actions
		ActionMap actionMap = rootPane.getRootPane().getActionMap();

		// Reads the nightly flag again rather than reusing the value above, so this check must
		// give the same answer as the one for the input binding.
		nightlyBuild = Directory.getInstance().getIaAdapter().getGuiTools().isNightlyBuild();

		if (nightlyBuild) {
			// only install stress tests for nightly builds
			actionMap.put(STRESS_TEST_ACTION, new StressTestAction(p1));
		}

		// This action receives the action map itself, not just the portfolio references.
		actionMap.put(BIG_PLOT_DUMP_ACTION, new DebugDumpAction(p1, actionMap));
		actionMap.put(OLAP_VIEW_ACTION, new MdxQueryAction(OLAP_VIEW_ACTION, p1));
		actionMap.put(DBMANAGER_ACTION, new DatabaseManagerAction(DBMANAGER_ACTION));
		actionMap.put(CONTRACT_STORE_DEBUG_ACTION, new FlagToggleAction(CONTRACT_STORE_DEBUG_ACTION));
		actionMap.put(CONTRACT_STORE_MISSINGTPS_ACTION, new ResetPositionsAction(CONTRACT_STORE_MISSINGTPS_ACTION, p1));
		actionMap.put(ADD_CONID_POSITION_ACTION, new AddConidPositionAction(ADD_CONID_POSITION_ACTION, p1));
		actionMap.put(CONTRACT_STORE_CONID_ACTION,
				new DumpConidAction(CONTRACT_STORE_CONID_ACTION));
		actionMap.put(MARGIN_REPORT_ACTION, new MarginReportAction(p1));
		actionMap.put(DUMP_ALARMS_ACTION, new  AlarmResetAction(p1));

		// actions using both portfolios
		actionMap.put(UNRESOLV_COPY_ACTION, new UnresolvedDumpAction(p1, p2));
		actionMap.put(TPSAGG_DUMP_ACTION, new WeakReferenceAction(TPSAGG_DUMP_ACTION, p1, p2));
		actionMap.put(CONVERSION_DUMP_ACTION,
			new CurrencyDumpAction(CONVERSION_DUMP_ACTION, p1, p2));

		// riskfeed actions
		putRiskFeedAction(actionMap, RISKFEED_Q_ACTION, 'q', portfolio1, portfolio2);
		putRiskFeedAction(actionMap, RISKFEED_W_ACTION, 'w', portfolio1, portfolio2);
		putRiskFeedAction(actionMap, RISKFEED_E_ACTION, 'e', portfolio1, portfolio2);
		putRiskFeedAction(actionMap, RISKFEED_R_ACTION, 'r', portfolio1, portfolio2);
		putRiskFeedAction(actionMap, RISKFEED_T_ACTION, 't', portfolio1, portfolio2);

		// Only install the on-the-fly action with the advanced debug flag.
		if (Booleans.getBoolean("risknav.advanced.debug")) {
			actionMap.put(PO_ON_THE_FLY_ACTION, new RegressionTestAction(PO_ON_THE_FLY_ACTION));
		}

		rootPane.setActionMap(actionMap);
	}

	/**
	 * Adds a RiskFeedDebugAction to the actionMap, using
	 * portfolio1 for data updates and portfolio2 for underlying symbol feeds
	 *
	 * @param actionMap the action map to add the actions to
	 * @param actionKey the action name to register the action under
	 * @param c the character passed to the action
	 * @param portfolio1 the primary portfolio
	 * @param portfolio2 the secondary portfolio if available for this tab set
	 */
	private static void putRiskFeedAction(
		ActionMap actionMap,
		String actionKey,
		char c,
		Portfolio portfolio1, Portfolio portfolio2) {
		WeakReference<Portfolio> p1 = new WeakReference<>(portfolio1);
		WeakReference<Portfolio> p2 = new WeakReference<>(portfolio2);

		actionMap.put(actionKey, new RiskFeedDebugAction(actionKey, p1, p2,	c));
	}

	/**
	 * Dumps the tps table for a portfolio
	 *
	 * @param portfolio the portfolio to dump
	 */
	public static void dumpTps(Portfolio portfolio) {
		try {
			// dump the tps table for each available tab (Equity, Bond, Forex, Commodity, MoneyMarket)
			if (portfolio.getTabbedRiskData().getEquityTab() != null) {
				LogWriter.Info(DebugShortcuts.class, "=========================================");
				LogWriter.Info(DebugShortcuts.class, "--------------- EQUITY ------------------");
				LogWriter.Info(DebugShortcuts.class, "=========================================");
				portfolio.getTabbedRiskData().getEquityTab().getModel().dump();

				// dump the OSA portfolios as well
				dumpOsa(portfolio);
			}

			if (portfolio.getTabbedRiskData().getBondTab() != null) {
				LogWriter.Info(DebugShortcuts.class, "=======================================");
				LogWriter.Info(DebugShortcuts.class, "--------------- BOND ------------------");
				LogWriter.Info(DebugShortcuts.class, "=======================================");
				portfolio.getTabbedRiskData().getBondTab().getPortfolioModel().dump();
			}

			if (portfolio.getTabbedRiskData().getForexTab() != null) {
				LogWriter.Info(DebugShortcuts.class, "========================================");
				LogWriter.Info(DebugShortcuts.class, "--------------- FOREX ------------------");
				LogWriter.Info(DebugShortcuts.class, "========================================");
				portfolio.getTabbedRiskData().getForexTab().getModel().dump();
				dumpOsa(portfolio);
			}

			if (portfolio.getTabbedRiskData().getCommodityTab() != null) {
				LogWriter.Info(DebugShortcuts.class, "============================================");
				LogWriter.Info(DebugShortcuts.class, "--------------- COMMODITY ------------------");
				LogWriter.Info(DebugShortcuts.class, "============================================");
				portfolio.getTabbedRiskData().getCommodityTab().getModel().dump();
				dumpOsa(portfolio);
			}

			if (portfolio.getTabbedRiskData().getMoneyMarketTab() != null) {
				LogWriter.Info(DebugShortcuts.class, "===============================================");
				LogWriter.Info(DebugShortcuts.class, "--------------- MONEY MARKET ------------------");
				LogWriter.Info(DebugShortcuts.class, "===============================================");
				portfolio.getTabbedRiskData().getMoneyMarketTab().getModel().dump();
				dumpOsa(portfolio);
			}
		} catch (Exception e) {
			LogWriter.Warn(DebugShortcuts.class, "Error in TPS dump", e);
		}
	}

	/**
	 * Dumps the tps table for a portfolio's OSA tab set(s)
	 *
	 * @param portfolio the portfolio whose OSA portfolios are dumped
	 */
	private static void dumpOsa(Portfolio portfolio) {
		// The OSA lookup goes through the equity tab. If that tab is null, this throws, and
		// dumpTps catches it as a TPS dump error.
		for (OsaType osaType : OsaType.values()) {
			// the OSA portfolios are looked up through the equity tab
			Portfolio osaPortfolio = portfolio.getTabbedRiskData().getEquityTab().getOsaPortfolio(osaType);

			if (osaPortfolio != null) {
				LogWriter.Info(DebugShortcuts.class, "--------------- OSA: " + osaType + " ------------------");
				osaPortfolio.getTabbedRiskData().getEquityTab().getModel().dump();
			}
		}
	}

}
