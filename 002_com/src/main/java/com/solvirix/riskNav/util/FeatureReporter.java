/*
 * Holds string keys for features and forwards each report to the adapter returned by
 * Directory.getInstance().getIaAdapter(). Unless forced, a key is sent only once. Callers get the
 * shared object through getInstance() and pass one of the key constants to report or
 * reportFeature, or a prefix constant joined with a suffix. A map held by the object records the
 * keys already sent, and isReported reads that same map. A key is recorded only after the adapter
 * accepts it. A report made while no adapter is available is therefore dropped and can be sent
 * again later.
 */
package com.solvirix.riskNav.util;

import java.util.HashMap;
import java.util.Map;

import riskenv.Directory;
import riskenv.IaAdapterIf;

public class FeatureReporter {
	/**
	 * Short prefixes kept with the keys; no code in this class reads them.
	 */
	public static final String PREFIX_RN = "RN";
	public static final String PREFIX_CR = "CR";
	
	// ( A )
	public static final String ALARM = "Alarm";
	/**
	 * Keys with a slash or dot sit below a parent key such as ALARM, but each full string is sent
	 * and recorded as a separate key, so reporting ALARM does not mark ALARM_OPT_PF as reported.
	 */
	public static final String ALARM_OPT_PF = "Alarm/OptPf";
	public static final String ALARM_SNGL_ORDER = "Alarm/SnglOrder";
	
	// ( M )
	public static final String MARGIN_SENSITIVITY = "MarginSensitivity";
	
	// ( P )
	public static final String PLOT_EXPIRY_SELECT = "Plot.Expiry.Select";
	public static final String PLOT_EXPIRY_RESET = "Plot.Expiry.Reset";
	/**
	 * A constant ending in a dot is a prefix the caller completes, e.g. PLOT_AGGREGATION_TYPE plus
	 * a suffix; each distinct suffix then becomes its own key, reported once.
	 */
	public static final String PLOT_AGGREGATION_TYPE = "Plot.AggregationType.";
	public static final String BETA_WEIGHTED_PLOT_EQUAL_PERCENTAGE_ONLY = "BetaWeightedPortfolio.Plot.EqualPercentageOnly";
	public static final String PLOT_CURRENCY = "Plot.Currency";
	public static final String PLOT_INDUSTRY_CHANGE = "Plot.Industry.Change";
	public static final String PLOT_ISSUER = "Plot.Issuer";
	public static final String PLOT_POSITION = "Plot.Position";
	public static final String PLOT_PRIMARY_UNDERLYING = "Plot.PrimaryUnderlying";
	public static final String PLOT_PRODUCT_TYPE = "Plot.ProductType";
	public static final String PLOT_TYPE_PREFIX = "Plot.Type.";
	public static final String PLOT_UNDERLYING = "Plot.Underlying";
	
	// ( C )
	public static final String CLEARING_PREFIX = "Clearing.";
	/**
	 * Like CLEARING_PREFIX above, this ends in a dot and is meant to be joined with a suffix
	 * before reporting.
	 */
	public static final String TAB_PREFIX = "tab.";
	public static final String CUSTOM_SCENARIO_MOST_RECENT = "CustomScenario.MostRecent";
	public static final String CUSTOM_SCENARIO_CUSTOM_DATE = "CustomScenario.CustomDate";
	public static final String CUSTOM_SCENARIO_EXPIRY = "CustomScenario.Expiry";
	public static final String CUSTOM_SCENARIO_VOL_COORD = "CustomScenario.VolCoord";
	public static final String CUSTOM_SCENARIO_VOL_COORD_CLS = "CustomScenario.VolCoordCls";
	
	// ( P ) continue
	public static final String PLOT_WHATIF = "Plot.Whatif";
	public static final String PLOT_REAL = "Plot.Real";
	public static final String PLOT_CLS_VOL_COORD2 = "Plot.ClsVolCoord2";
	public static final String PLOT_BASE = "Plot.Base";
	public static final String PLOT_VOL_UP = "Plot.VolUp";
	public static final String PLOT_CLS_VOLATILITY_SCENARIO = "Plot.ClsVolatilityScenario";
	public static final String PLOT_VOL_DOWN = "Plot.VolDown";
	public static final String PLOT_T_DOWN = "Plot.TDown";
	public static final String PLOT_VOLATILITY_SCENARIO = "Plot.VolatilityScenario";
	public static final String PLOT_MISSING_VC_SCAN = "Plot.MissingVCScan";
	public static final String PLOT_MISSING_VC2_SCAN = "Plot.MissingVC2Scan";
	
	// ( B )
	public static final String BETA_WEIGHTED_PORTFOLIO_GENERAL = "BetaWeightedPortfolioGeneral";
	
	// ( M )
	public static final String MARGIN_SCENARIOS = "MarginScenarios";
	
	// ( O )
	public static final String ON_DEMAND_VAR = "OnDemandVAR";
	public static final String OD_VAR_RN = "ODVar.RN";
	
	// ( R )
	public static final String RN_RESET_REPORT = "RN.ResetReport";
	public static final String RN_RESET_SETTINGS = "RN.ResetSettings";
	public static final String RN_CONFIGURE_ALL_PORTFOLIOS = "RN.ConfigureAllPortfolios";
	public static final String RN_EXPORT_PORTFOLIO = "RN.ExportPortfolio";
	public static final String RN_MARGIN_REPORT = "RN.MarginReport";
	public static final String RN_STOCK_YIELD_ENHANCEMENT = "RN.StockYieldEnhancement";
	public static final String RN_ALARM_SUMMARY = "RN.Alarm.Summary";
	
	public static final String RN_DASHBOARD_VISIBLE = "RN.DashboardVisible";
	public static final String RN_BETA_WEIGHTED_PORTFOLIO = "RN.BetaWeightedPortfolio";
	public static final String RN_CUSTOM_SCENARIO_GENERAL = "RN.CustomScenario.General";
	public static final String RN_REFERENCE_CONTRACT_CHANGE = "RN.ReferenceContractChange";
	public static final String RN_REFERENCE_CURRENCY_CHANGE = "RN.ReferenceCurrencyChange";
	public static final String RN_BETA_MANUAL_EDIT = "RN.Beta.Manualedit";
	public static final String RN_BETA_CALCULATION_PARAMS_CHANGE = "RN.Beta.CalculationParams.Change";
	public static final String RN_NAN_AS_ZERO = "RN.NanAsZero";
	public static final String RN_PAUSE_MARKET_DATA = "RN.PauseMarketData";
	public static final String RN_TRADE = "RN.Trade";
	public static final String RN_TRADE_COMBO = "RN.TradeCombo";
	public static final String RN_REMOVE_WHATIF_POSITION = "RN.RemoveWhatIfPosition";
	public static final String RN_HEDGE = "RN.Hedge";
	public static final String RN_CUSTOM_PSCAN_RANGE = "RN.CustomPscanRange";
	public static final String RN_PLOT_SLICER = "RN.PlotSlicer";
	/**
	 * Another prefix; each language suffix appended to it forms a separate key.
	 */
	public static final String RN_LANG_PREFIX = "RN.Lang.";
	public static final String RN_DUAL_PLOTS = "RN.DualPlots";
	public static final String RN_REPORT_DESIGNER = "RN.ReportDesigner";
	public static final String RN_PERSONALITY_INITIAL_SELECT = "RN.PersonalityInitialSelect";
	public static final String RN_PERSONALITY_CHANGE = "RN.PersonalityChange";
	public static final String RN_PERSONALITY = "RN.Personality";
	public static final String RN_PF_ANALYTICS_RPNL = "RN.PfAnalytics.RPnL";
	public static final String RN_EQUITY_COUNTRY_CUSTOMIZED = "RN.EquityCountry.Customized";
	public static final String RN_EQUITY_COUNTRY_EDIT = "RN.EquityCountry.Edit";
	public static final String RN_COMBO_POSITION_WHATIF = "RN.ComboPosition.Whatif";
	public static final String RN_COMBO_POSITION_REAL = "RN.ComboPosition.Real";
	
	// (P)
	public static final String POSITION_RESOLVE_FAILED = "PositionResolve.Failed";
	public static final String POSITION_RESOLVE_NOT_SUPPORTED = "PositionResolve.NotSupported";
	public static final String POSITION_RESOLVE_ENLARGE_STK_TPS = "PositionResolve.EnlargeStkTPS";
	
	public static final String RISK_NAV_VOLATILITY_PRODUCTS_TAB = "RiskNavWithVolatilityProductsTab";
	/**
	 * Built when the class is initialized from the enum constant's declared name, giving
	 * "RN.tab.VolatilityProducts.Enable", so renaming that enum constant changes the key that is
	 * sent.
	 */
	public static final String RN_VOLATILITY_PRODUCTS_ENABLE = "RN.tab."+RiskNavConstants.TabCategory.VolatilityProducts.name()+".Enable";
	public static final String RN_VOLATILITY_PRODUCTS_DISABLE = "RN.tab."+RiskNavConstants.TabCategory.VolatilityProducts.name()+".Disable";
	
	// Credit Line
	private static final String RN_CREDIT_LINE = "RN.CreditLine";
	/**
	 * Derived from the private base above, so the key sent is "RN.CreditLine.Show".
	 */
	public static final String RN_CREDIT_LINE_SHOW = RN_CREDIT_LINE + ".Show";
	
	// Custom scenario
	private static final String RN_CUSTOM_SCENARIO = "RN.CustomScenario";
	/**
	 * Each custom-scenario key extends the private base, e.g. "RN.CustomScenario.Open";
	 * RN_CUSTOM_SCENARIO_GENERAL above is a separate literal that shares this base.
	 */
	public static final String RN_CUSTOM_SCENARIO_OPEN = RN_CUSTOM_SCENARIO + ".Open";
	public static final String RN_CUSTOM_SCENARIO_MODEL_DATE = RN_CUSTOM_SCENARIO + ".ModelDate";
	public static final String RN_CUSTOM_SCENARIO_UNDERLYING_RESTRICT = RN_CUSTOM_SCENARIO + ".Underlying.Restrict";
	public static final String RN_CUSTOM_SCENARIO_UNDERLYING_PRICE_CHANGE = RN_CUSTOM_SCENARIO + ".Underlying.PriceChange";
	public static final String RN_CUSTOM_SCENARIO_EXERCISE_PRICE_CHANGE = RN_CUSTOM_SCENARIO + ".ExercisePriceChange";
	public static final String RN_CUSTOM_SCENARIO_VOLATILITY_CHANGE = RN_CUSTOM_SCENARIO + ".VolatilityChange";
	
	// (C)
	public static final String CR_ORDER_DETAILS = "CR.OrderDetails";
	public static final String CR_INCLUDE_PORTFOLIO = "CR.IncludePortfolio";
	
	public static final String RN_EXPOSURE_FEE_CHARGED = "RN.ExposureFeeCharged";
	
	public static final String DISCLAIMER_NEGATIVE_PRICE = "Disclaimer.NegativePrice";

	/**
	 * Created eagerly when the class loads; the package-private constructor still lets code in
	 * this package create other objects, each with its own record of sent keys.
	 */
	private static FeatureReporter INSTANCE = new FeatureReporter();

	public static FeatureReporter getInstance() {
		return INSTANCE;
	}

	FeatureReporter() {}

	/**
	 * Keys already delivered to the adapter; only containsKey is ever read, and every stored value
	 * is true.
	 */
	private final Map<String, Boolean> reportedFeatures = new HashMap<>();

	/**
	 * Reports 'feature' only once. 
	 * After the feature was reported the method skips any further attempts to report the same feature.
	 * Also replaces every "," symbol in the 'arg' string with a space.
	 */
	public void report(String feature, String arg) {
		// Delegates with force set to false, so a key that was already sent is skipped silently.
		reportFeature(feature, arg, false);
	}

	/**
	 * Reports 'feature' only once, if "force" = false. 
	 * Also replaces every "," symbol in the 'arg' string with a space.
	 */
	public void reportFeature(String feature, String arg, boolean force) {
		// With force set, an already recorded key is sent again, and the put below simply
		// overwrites its entry.
		if (!force && reportedFeatures.containsKey(feature)) {
			return;
		}
		// The adapter is looked up on every call rather than cached, so reports start going
		// through as soon as an adapter is available.
		IaAdapterIf ia = Directory.getInstance().getIaAdapter();
		// Without an adapter the call does nothing and records nothing, so a later report of the
		// same key is still sent.
		if (ia != null) {
			// A null argument is sent as "?", and every comma becomes a space, e.g. "a,b" is sent
			// as "a b".
			String argValue = (arg == null ? "?" : arg.replace(",", " "));
			ia.reportFeature(feature, argValue);
			// Recorded only after the adapter call returns normally; if that call throws, the key
			// stays unrecorded.
			reportedFeatures.put(feature, true);
		}
	}
	
	/**
	 * True once a key has been sent through an adapter, whether forced or not; a report dropped
	 * for lack of an adapter leaves this false.
	 */
	public boolean isReported(String feature) {
		return reportedFeatures.containsKey(feature);
	}

}
