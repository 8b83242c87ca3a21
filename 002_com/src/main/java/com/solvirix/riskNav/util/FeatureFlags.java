/*
 * Every switch is a static final field filled while the class initializes, so each system property
 * is read once, at the first use of the class. A property set after that has no effect for the
 * rest of the run, so it must be in place beforehand, for example as a -D option at launch. The
 * upper-case and lower-case fields are public and read directly. The fields ending in an
 * underscore are private and reached through a getter of the same name without the underscore. The
 * value of a property is trimmed and then parsed with Boolean.parseBoolean, which ignores case:
 * "TRUE" turns a switch on, while "1", "yes" or "on" turn it off, even where the default is on.
 */
package com.solvirix.riskNav.util;

/**
 * The switches of the risk navigator. Each is read once from the system property
 * "risknav.<name>" (true or false); without one it keeps its default: the features are on,
 * the debugging and development aids off.
 */
public class FeatureFlags {

	/** The host's version, from the system property "risknav.hostVersion"; none means a debug build. */
	public static final Version version = new Version("host", System.getProperty("risknav.hostVersion"));

	/**
	 * flag is a method call, not a constant expression, so these public finals are not inlined
	 * into the classes that read them; their value is whatever flag returned when this class
	 * initialized.
	 */
	public static final boolean DEV_FEATURES = flag("DEV_FEATURES", false);
	public static final boolean PORTFOLIO_WINDOW_SETTINGS = flag("PORTFOLIO_WINDOW_SETTINGS", false);
	public static final boolean comboKeysEnabled = flag("comboKeysEnabled", true);
	/**
	 * Property names are case-sensitive and use the field name exactly, here
	 * "risknav.debugClosing".
	 */
	public static final boolean debugClosing = flag("debugClosing", false);
	public static final boolean debugPriceType = flag("debugPriceType", false);
	/**
	 * This reads "risknav.enabled" and is independent of isEnabled_, which reads
	 * "risknav.isEnabled"; setting one leaves the other at its default.
	 */
	public static final boolean enabled = flag("enabled", true);
	public static final boolean exposureFeeModes = flag("exposureFeeModes", true);
	public static final boolean extraEditAllowed = flag("extraEditAllowed", false);
	public static final boolean longNameEnabled = flag("longNameEnabled", true);
	public static final boolean longNameMenuEnabled = flag("longNameMenuEnabled", true);
	public static final boolean riskNavFont = flag("riskNavFont", false);
	public static final boolean showIbEntity = flag("showIbEntity", false);
	public static final boolean suppressDisclaimers = flag("suppressDisclaimers", false);
	public static final boolean useVolatilityObjects = flag("useVolatilityObjects", false);

	/**
	 * The property name keeps the upper case and underscores, so this switch is turned off with
	 * -Drisknav.IV_FEATURE=false.
	 */
	public static final boolean IV_FEATURE = flag("IV_FEATURE", true);
	public static final boolean PRICE_HISTORY_FEATURE = flag("PRICE_HISTORY_FEATURE", true);
	public static final boolean SURFACE_3D_FEATURE = flag("SURFACE_3D_FEATURE", true);
	/**
	 * This reads "risknav.PRICE_TYPE_DEBUG" and is separate from debugPriceType above, which reads
	 * "risknav.debugPriceType".
	 */
	public static final boolean PRICE_TYPE_DEBUG = flag("PRICE_TYPE_DEBUG", false);

	/**
	 * For these private fields the property name drops the trailing underscore, so this one is
	 * read from "risknav.isComboMyPfMultipleEnabled".
	 */
	private static final boolean isComboMyPfMultipleEnabled_ = flag("isComboMyPfMultipleEnabled", true);
	private static final boolean isComboMyPfSingleEnabled_ = flag("isComboMyPfSingleEnabled", true);
	/**
	 * This reads "risknav.isComboWhatIfEnabled", with a capital I; isComboWhatifEnabled_ further
	 * down reads "risknav.isComboWhatifEnabled". Because names are case-sensitive, these are two
	 * independent switches.
	 */
	private static final boolean isComboWhatIfEnabled_ = flag("isComboWhatIfEnabled", true);
	private static final boolean isCompactMenu_ = flag("isCompactMenu", false);
	private static final boolean isManualBetaEnabled_ = flag("isManualBetaEnabled", true);
	private static final boolean isMarginNotesEnabled_ = flag("isMarginNotesEnabled", true);
	private static final boolean isTpsVolCoord2Enabled_ = flag("isTpsVolCoord2Enabled", true);
	private static final boolean isUserConidsEnabled_ = flag("isUserConidsEnabled", true);
	private static final boolean isVarWhatIfOnly_ = flag("isVarWhatIfOnly", false);
	private static final boolean isWhatIfPfStoreEnabled_ = flag("isWhatIfPfStoreEnabled", true);
	private static final boolean showExtendedColumns_ = flag("showExtendedColumns", false);
	private static final boolean isBetaEnabled_ = flag("isBetaEnabled", true);
	private static final boolean isBetaReferenceEnabled_ = flag("isBetaReferenceEnabled", true);
	private static final boolean isBetaRiskEnabled_ = flag("isBetaRiskEnabled", true);
	private static final boolean isBetaWeightedEnabled_ = flag("isBetaWeightedEnabled", true);
	/**
	 * This is one of the few switches named as a negative, so its default of false leaves the bond
	 * tab in place. Passing true is what sets the named state.
	 */
	private static final boolean isBondTabDisabled_ = flag("isBondTabDisabled", false);
	private static final boolean isChargedExposureFeeEnabled_ = flag("isChargedExposureFeeEnabled", true);
	private static final boolean isComboWhatifEnabled_ = flag("isComboWhatifEnabled", true);
	private static final boolean isCoordinatedEnabled_ = flag("isCoordinatedEnabled", true);
	private static final boolean isCoordinatedScenario2Enabled_ = flag("isCoordinatedScenario2Enabled", true);
	private static final boolean isCountryDimensionAvailable_ = flag("isCountryDimensionAvailable", true);
	private static final boolean isCountryDimensionEnabled_ = flag("isCountryDimensionEnabled", true);
	private static final boolean isCountryEnabled_ = flag("isCountryEnabled", true);
	private static final boolean isCustomBetaEnabled_ = flag("isCustomBetaEnabled", true);
	/**
	 * This is independent of the public DEV_FEATURES, which reads "risknav.DEV_FEATURES"; each
	 * takes its own property.
	 */
	private static final boolean isDevMode_ = flag("isDevMode", false);
	private static final boolean isDualPlotsEnabled_ = flag("isDualPlotsEnabled", true);
	/**
	 * This reads "risknav.isEnabled" and is unrelated to the public enabled field.
	 */
	private static final boolean isEnabled_ = flag("isEnabled", true);
	private static final boolean isExpiryCheckEnabled_ = flag("isExpiryCheckEnabled", true);
	private static final boolean isExtended_ = flag("isExtended", true);
	private static final boolean isExtendedStudyEnabled_ = flag("isExtendedStudyEnabled", true);
	private static final boolean isFeatureOn_ = flag("isFeatureOn", true);
	private static final boolean isIbisPortfolioMode_ = flag("isIbisPortfolioMode", false);
	private static final boolean isLongShortEnabled_ = flag("isLongShortEnabled", true);
	private static final boolean isMarginRateEnabled_ = flag("isMarginRateEnabled", true);
	/**
	 * It defaults to false like the other opt-in switches, so it only turns on when the property
	 * is given as "true" in any case.
	 */
	private static final boolean isNullClearingAllowed_ = flag("isNullClearingAllowed", false);
	private static final boolean isOnDemandExposureFeeEnabled_ = flag("isOnDemandExposureFeeEnabled", true);
	private static final boolean isPersonalityEnabled_ = flag("isPersonalityEnabled", true);
	private static final boolean isPfAnalEnabled_ = flag("isPfAnalEnabled", true);
	private static final boolean isPlotDataEnabled_ = flag("isPlotDataEnabled", true);
	private static final boolean isPlotInfoEnabled_ = flag("isPlotInfoEnabled", true);
	private static final boolean isPlotSlicerEnabled_ = flag("isPlotSlicerEnabled", true);
	private static final boolean isPortfolioAnalysisEnabled_ = flag("isPortfolioAnalysisEnabled", true);
	private static final boolean isPositionSummaryEnabled_ = flag("isPositionSummaryEnabled", true);
	private static final boolean isPriceColumnsMenuEnabled_ = flag("isPriceColumnsMenuEnabled", true);
	private static final boolean isPriceMode_ = flag("isPriceMode", false);
	private static final boolean isPscanRangeEnabled_ = flag("isPscanRangeEnabled", true);
	private static final boolean isRangeMenuEnabled_ = flag("isRangeMenuEnabled", true);
	private static final boolean isReferenceContractEnabled_ = flag("isReferenceContractEnabled", true);
	private static final boolean isReferenceWeightedEnabled_ = flag("isReferenceWeightedEnabled", true);
	private static final boolean isRememberChoiceEnabled_ = flag("isRememberChoiceEnabled", true);
	private static final boolean isSensitivityEnabled_ = flag("isSensitivityEnabled", true);
	private static final boolean isSeparateVolProds_ = flag("isSeparateVolProds", false);
	private static final boolean isStaticTpsEnabled_ = flag("isStaticTpsEnabled", true);
	private static final boolean isStructuredEnabled_ = flag("isStructuredEnabled", true);
	private static final boolean isTradeHidden_ = flag("isTradeHidden", false);
	private static final boolean isVirtualTradingEnabled_ = flag("isVirtualTradingEnabled", true);
	private static final boolean isVolCoordEnabled_ = flag("isVolCoordEnabled", true);
	private static final boolean isVolProdEnabled_ = flag("isVolProdEnabled", true);
	private static final boolean isVolatilityFilterEnabled_ = flag("isVolatilityFilterEnabled", true);
	private static final boolean isVolatilityScanEnabled_ = flag("isVolatilityScanEnabled", true);
	private static final boolean isVolatilityTabEnabled_ = flag("isVolatilityTabEnabled", true);
	private static final boolean useColumnMeasures_ = flag("useColumnMeasures", true);
	private static final boolean useOverlayDialogs_ = flag("useOverlayDialogs", true);

	/**
	 * The private constructor blocks instances, since all state and behaviour here are static.
	 */
	private FeatureFlags() {
	}

	/**
	 * Returns defaultValue only when the property is absent. Any value that is present decides the
	 * result, so an empty or misspelled value gives false rather than the default. For a switch
	 * that defaults to true, -Drisknav.isBetaEnabled=  or =1 turns it off.
	 */
	private static boolean flag(String name, boolean defaultValue) {
		// The "risknav." prefix is added here, so callers pass the bare name. The lookup goes
		// through System.getProperty, which can throw a SecurityException under a restrictive
		// security manager. Such an exception would fail initialization of this class.
		final String value = System.getProperty("risknav." + name);
		// The trim matters because parseBoolean compares the whole string: "true " with a trailing
		// space, as can come from a properties file, would otherwise parse as false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * Each getter returns the cached field and never reads the property again, so a caller sees
	 * the same value on every call for the life of the class.
	 */
	public static boolean isBetaEnabled() {
		return isBetaEnabled_;
	}

	public static boolean isBetaReferenceEnabled() {
		return isBetaReferenceEnabled_;
	}

	public static boolean isBetaRiskEnabled() {
		return isBetaRiskEnabled_;
	}

	public static boolean isBetaWeightedEnabled() {
		return isBetaWeightedEnabled_;
	}

	public static boolean isBondTabDisabled() {
		return isBondTabDisabled_;
	}

	public static boolean isChargedExposureFeeEnabled() {
		return isChargedExposureFeeEnabled_;
	}

	/**
	 * This returns the "risknav.isComboWhatifEnabled" switch, with a lower-case i;
	 * isComboWhatIfEnabled near the end returns the separate capital-I switch.
	 */
	public static boolean isComboWhatifEnabled() {
		return isComboWhatifEnabled_;
	}

	public static boolean isCoordinatedEnabled() {
		return isCoordinatedEnabled_;
	}

	public static boolean isCoordinatedScenario2Enabled() {
		return isCoordinatedScenario2Enabled_;
	}

	public static boolean isCountryDimensionAvailable() {
		return isCountryDimensionAvailable_;
	}

	public static boolean isCountryDimensionEnabled() {
		return isCountryDimensionEnabled_;
	}

	public static boolean isCountryEnabled() {
		return isCountryEnabled_;
	}

	public static boolean isCustomBetaEnabled() {
		return isCustomBetaEnabled_;
	}

	public static boolean isDevMode() {
		return isDevMode_;
	}

	public static boolean isDualPlotsEnabled() {
		return isDualPlotsEnabled_;
	}

	/**
	 * This returns the "risknav.isEnabled" switch; code that reads the public field enabled gets
	 * the other one.
	 */
	public static boolean isEnabled() {
		return isEnabled_;
	}

	public static boolean isExpiryCheckEnabled() {
		return isExpiryCheckEnabled_;
	}

	public static boolean isExtended() {
		return isExtended_;
	}

	public static boolean isExtendedStudyEnabled() {
		return isExtendedStudyEnabled_;
	}

	public static boolean isFeatureOn() {
		return isFeatureOn_;
	}

	public static boolean isIbisPortfolioMode() {
		return isIbisPortfolioMode_;
	}

	public static boolean isLongShortEnabled() {
		return isLongShortEnabled_;
	}

	public static boolean isMarginRateEnabled() {
		return isMarginRateEnabled_;
	}

	public static boolean isNullClearingAllowed() {
		return isNullClearingAllowed_;
	}

	public static boolean isOnDemandExposureFeeEnabled() {
		return isOnDemandExposureFeeEnabled_;
	}

	public static boolean isPersonalityEnabled() {
		return isPersonalityEnabled_;
	}

	public static boolean isPfAnalEnabled() {
		return isPfAnalEnabled_;
	}

	public static boolean isPlotDataEnabled() {
		return isPlotDataEnabled_;
	}

	public static boolean isPlotInfoEnabled() {
		return isPlotInfoEnabled_;
	}

	public static boolean isPlotSlicerEnabled() {
		return isPlotSlicerEnabled_;
	}

	public static boolean isPortfolioAnalysisEnabled() {
		return isPortfolioAnalysisEnabled_;
	}

	public static boolean isPositionSummaryEnabled() {
		return isPositionSummaryEnabled_;
	}

	public static boolean isPriceColumnsMenuEnabled() {
		return isPriceColumnsMenuEnabled_;
	}

	public static boolean isPriceMode() {
		return isPriceMode_;
	}

	public static boolean isPscanRangeEnabled() {
		return isPscanRangeEnabled_;
	}

	public static boolean isRangeMenuEnabled() {
		return isRangeMenuEnabled_;
	}

	public static boolean isReferenceContractEnabled() {
		return isReferenceContractEnabled_;
	}

	public static boolean isReferenceWeightedEnabled() {
		return isReferenceWeightedEnabled_;
	}

	public static boolean isRememberChoiceEnabled() {
		return isRememberChoiceEnabled_;
	}

	public static boolean isSensitivityEnabled() {
		return isSensitivityEnabled_;
	}

	/**
	 * This switch defaults to false, unlike isVolProdEnabled and the other volatility switches
	 * around it, which default to true.
	 */
	public static boolean isSeparateVolProds() {
		return isSeparateVolProds_;
	}

	public static boolean isStaticTpsEnabled() {
		return isStaticTpsEnabled_;
	}

	public static boolean isStructuredEnabled() {
		return isStructuredEnabled_;
	}

	public static boolean isTradeHidden() {
		return isTradeHidden_;
	}

	public static boolean isVirtualTradingEnabled() {
		return isVirtualTradingEnabled_;
	}

	public static boolean isVolCoordEnabled() {
		return isVolCoordEnabled_;
	}

	public static boolean isVolProdEnabled() {
		return isVolProdEnabled_;
	}

	public static boolean isVolatilityFilterEnabled() {
		return isVolatilityFilterEnabled_;
	}

	public static boolean isVolatilityScanEnabled() {
		return isVolatilityScanEnabled_;
	}

	public static boolean isVolatilityTabEnabled() {
		return isVolatilityTabEnabled_;
	}

	public static boolean useColumnMeasures() {
		return useColumnMeasures_;
	}

	public static boolean useOverlayDialogs() {
		return useOverlayDialogs_;
	}

	public static boolean isComboMyPfMultipleEnabled() {
		return isComboMyPfMultipleEnabled_;
	}

	public static boolean isComboMyPfSingleEnabled() {
		return isComboMyPfSingleEnabled_;
	}

	/**
	 * This returns the "risknav.isComboWhatIfEnabled" switch, with a capital I, which is
	 * independent of isComboWhatifEnabled above.
	 */
	public static boolean isComboWhatIfEnabled() {
		return isComboWhatIfEnabled_;
	}

	public static boolean isCompactMenu() {
		return isCompactMenu_;
	}

	public static boolean isManualBetaEnabled() {
		return isManualBetaEnabled_;
	}

	public static boolean isMarginNotesEnabled() {
		return isMarginNotesEnabled_;
	}

	public static boolean isTpsVolCoord2Enabled() {
		return isTpsVolCoord2Enabled_;
	}

	public static boolean isUserConidsEnabled() {
		return isUserConidsEnabled_;
	}

	public static boolean isVarWhatIfOnly() {
		return isVarWhatIfOnly_;
	}

	public static boolean isWhatIfPfStoreEnabled() {
		return isWhatIfPfStoreEnabled_;
	}

	/**
	 * This is off by default and turned on only by a property that parses as true.
	 */
	public static boolean showExtendedColumns() {
		return showExtendedColumns_;
	}
}
