/*
 * Persists one profile's user settings as string properties in a ConfigManager's local profile,
 * and stores report layouts as text in a separate report profile of the same name. Typed getters
 * read the stored string and return a caller default when the key is absent or its text does not
 * parse. Setters write strings, remove the key on null, and set a CHANGED marker. The constructor
 * records the previously saved version, stamps open time and current version, then migrates.
 * applyReportSnapshot sets the current OlapModel and adds it to a static weak list; measure
 * visibility, restore and loadMeasureFormat read that model, and save walks the list.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavVersion;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.OlapException;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.OlapViewDefaults;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.mondrian.SchemaProcessor.BondCountry;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.Curve;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The persistent configuration store
 */

class UserSettingsStore implements RiskNavSettings {
	/**
	 * Property keys in the local profile. The three drill keys hold the page index, page size and
	 * page count written together by setSplitSizes and read by getPageIndex, getPageSize and
	 * getPageCount.
	 */
	private static final String drillRiskMatrixKey = "drill.riskmatrix";
	private static final String drillSpecKey = "drill.spec";
	private static final String drillGeneralKey = "drill.general";
	private static final String osaBigVersionKey = "osa.bigversion";
	private static final String measureHighlightKey = "measurehighlight.switchedon";
	private static final String osaSwitchedOnKey = "osa.switchedon";
	private static final String confidenceKey = "confidence";
	private static final String referenceContractKey = "referenceContract";
	private static final String currencyKey = "currency";
	private static final String deltaGammaAggregationKey = "aggregation.deltagamma";
	private static final String vegaAggregationKey = "aggregation.vega";
	private static final String decimalKey = "decimal";
	private static final String dashboardVisibleKey = "dashboard.visible";
	private static final String betaWeightedPortfolioKey = "betaweighted.portfolio";
	private static final String marginSensConfigKey = "gui.marginsens.config";
	private static final String slicerDomainConfigPrefix = "plot.slicer.domain.config.";
	private static final String plotSlicerCurveKey = "plot.slicer.curve";
	private static final String pricescanRangeKey = "plot.pricescan.range";
	private static final String clearingFilterKey = "clearing.filter";
	private static final String relativeToValueGrossKey = "column.relativetovalue.gross";
	private static final String plotAggregationTypeKey = "plot.aggregation.type";
	private static final String plotDualKey = "plot.dual";
	private static final String selectedReportPrefix = "selected.report.";
	private static final String pivotFirstLineFixedKey = "pivot.isfirstlinefixed";
	private static final String handlingNaNValuesKey = "column.handlingNaNValues";
	private static final String bondCountryKey = "schema.bondcountry";

	/**
	 * Static, so every instance shares it. Weak references let an OlapModel be garbage collected
	 * while still listed; get() then returns null and save skips that entry.
	 */
	private static final List<WeakReference<OlapModel>> weakSessionRefs = new ArrayList<WeakReference<OlapModel>>();

	/**
	 * Selects both the local profile and the report profile used by every read and write;
	 * setActiveLayout replaces it.
	 */
	private String profileName = null;

	/**
	 * Null until applyReportSnapshot runs. setMeasureVisible and isMeasureVisible dereference it
	 * without a null check, so a snapshot must be applied before they are called.
	 */
	private OlapModel currentSession = null;

	private final ConfigManager propertyStore;
	/**
	 * Version string stored before this instance overwrote rn.ver; null when the profile has never
	 * recorded one.
	 */
	private final String savedVersion;

	protected UserSettingsStore(ConfigManager propertyStore, String profileName) {
		this.profileName = profileName;
		this.propertyStore = propertyStore;
		// Must be read before rn.ver is overwritten below, otherwise migrateSettings would compare
		// the current version with itself and never migrate.
		this.savedVersion = getString("rn.ver");

		putLong("last.open", System.currentTimeMillis());
		putString("rn.ver", RiskNavVersion.getVersion()); // update the saved version

		migrateSettings();
	}

	/**
	 * Compares normalized version strings with compareTo; a profile last saved by a version
	 * ordered before 4.1.3 loses every stored plot selection, so setTabFilter's keys fall back to
	 * defaults.
	 */
	@Override
	public void migrateSettings() {
		// migrate existing settings
		final String versionKey = ConfigManager.normalizeVersion(savedVersion);
		if (versionKey.compareTo(ConfigManager.normalizeVersion("4.1.3")) < 0) {
			LogWriter.Info(this, "Reset plot selection", this.profileName, this.savedVersion, RiskNavVersion.getVersion());
			putString("plotselection", null); // reset to default values any old persisted plotselection
			// Equity is skipped because setTabFilter stores Equity under the bare plotselection
			// key, which was already removed just above.
			for (TabCategory category : TabCategory.values()) {
				if (TabCategory.Equity != category) {
					putString("plotselection." + category.name(), null); // remove per-tab selection
				}
			}
		}
	}

	/**
	 * Set current report snapshot (model)
	 */
	@Override
	public void applyReportSnapshot(OlapModel model) {
		this.currentSession = model;
		// Every call appends a new entry, so applying the same model twice lists it twice.
		weakSessionRefs.add(new WeakReference<OlapModel>(model));
	}

	@Override
	public ConfigManager getLayout() {
		return this.propertyStore;
	}

	/**
	 * Boolean.parseBoolean never throws: only "true", in any case, gives true, and any other
	 * stored text gives false rather than def. The catch only covers failures raised while reading
	 * the profile.
	 */
	@Override
	public boolean getBooleanOr(String key, boolean def) {
		try {
			String value = getString(key);
			if (value == null) {
				return def;
			}
			return Boolean.parseBoolean(value);
		} catch (Exception ex) {
			return def;
		}
	}

	/**
	 * A stored "12" gives 12; a stored "abc" throws NumberFormatException, which is caught, so def
	 * is returned.
	 */
	@Override
	public int getIntOr(String key, int def) {
		try {
			String value = getString(key);
			if (value == null) {
				return def;
			}
			return Integer.parseInt(value);
		} catch (Exception ex) {
			return def;
		}
	}

	/**
	 * Properties.getProperty returns def only when the key is absent, so a stored empty string is
	 * returned as is.
	 */
	@Override
	public String getStringOr(String key, String def) {
		return getLayout().getLocalProfile(this.profileName).getProperty(key, def);
	}

	@Override
	public String getString(String key) {
		return getLayout().getLocalProfile(this.profileName).getProperty(key);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		putString(key, Boolean.toString(value));
	}

	@Override
	public void putInt(String key, int value) {
		putString(key, Integer.toString(value));
	}

	@Override
	public void putLong(String key, long value) {
		putString(key, Long.toString(value));
	}

	/**
	 * A null key is ignored. A null value removes the key so the typed getters return their
	 * defaults. The CHANGED marker is written into the same Properties as the settings on every
	 * write, removals included.
	 */
	@Override
	public void putString(String key, String value) {
		if (key != null) {
			final Properties props = getLayout().getLocalProfile(this.profileName);
			if (value == null) {
				props.remove(key);
			} else {
				props.setProperty(key, value);
			}
			props.put("CHANGED", "1"); // force dirty flag
		}
	}

	/**
	 * Resolves the tab's report in three steps: the stored report key, then the older index-based
	 * setting, then the category default. A stored report that the category no longer offers is
	 * deleted and replaced by the default.
	 */
	@Override
	public ReportId getReportIdFor(TabCategory category) {
		// get last used report
		final String lastReportKey = getStringOr(selectedReportPrefix + category, null);
		ReportId selected = ReportId.byReportKey(lastReportKey);

		List<ReportId> availableReports = OlapViewDefaults.getReports(category);

		if (selected == null) {
			// handle migration from older builds
			final String actualReportConfigKey = "actual.report." + category;
			// Older builds stored a position in the category's report list. For example, 2 with
			// five reports selects the third report. The old key is then removed and the report
			// key is written in its place, so this branch runs once.
			int reportId = getIntOr(actualReportConfigKey, -1);
			if (reportId >= 0 && reportId < availableReports.size()) {
				selected = availableReports.get(reportId);
				// migrate from older builds
				putString(actualReportConfigKey, null);// remove old setting (for migration only)
				setReportIdFor(category, selected);
			}
		}

		if (selected != null && !availableReports.contains(selected)) {
			selected = null;
			// remove invalid property
			putString(selectedReportPrefix + category, null);
		}

		if (selected == null) {
			selected = category.getDefaultReportId();
		}
		return selected;
	}

	@Override
	public void setReportIdFor(TabCategory category, ReportId selected) {
		putString(selectedReportPrefix + category, selected.getReportKey());
	}

	@Override
	public void setReport(Report report) {
		if (report != null) {
			String key = report.getReportKey();
			if (report.getTabCategory() != TabCategory.Equity) {
				key = new StringBuilder() //
						.append(report.getTabCategory() == null ? "Portfolio" : report.getTabCategory().name()) //
						.append("@@@") //
						.append(report.getReportKey()) //
						.toString();
			}
			final String text = ConfigManager.propsToText(report.toProperties());
			// save the report
			final Properties profile = getLayout().getReportProfile(this.profileName);
			profile.setProperty(key, text);
			profile.setProperty("CHANGED", "1");// dirty flag

			// Cleared only after the serialized text is in the report profile, so a failure while
			// serializing leaves the report dirty.
			report.clearDirty();
		}
	}

	/**
	 * Removing the stored layout makes loadReport find nothing, so the report keeps its default
	 * state. Unlike setReport, report must not be null.
	 */
	@Override
	public void setDefaultReport(Report report) {
		String key = report.getReportKey();
		if (report.getTabCategory() != TabCategory.Equity) {
			key = new StringBuilder() //
					.append(report.getTabCategory() == null ? "Portfolio" : report.getTabCategory().name()) //
					.append("@@@") //
					.append(report.getReportKey()) //
					.toString();
		}

		getLayout().getReportProfile(this.profileName).remove(key);
		getLayout().getReportProfile(this.profileName).setProperty("CHANGED", "1");
	}

	@Override
	public void loadReport(Report report, TraderPersonality personality) throws OlapException {
		if (report == null) {
			LogWriter.Warn(this, "Missing pf!");
			return;
		}

		final Properties source = getLayout().getReportProfile(this.profileName);

		String key = report.getReportKey();
		if (report.getTabCategory() != TabCategory.Equity) {
			key = new StringBuilder() //
					.append(report.getTabCategory() == null ? "Portfolio" : report.getTabCategory().name()) //
					.append("@@@") //
					.append(report.getReportKey()) //
					.toString();
		}
		String pfState = source.getProperty(key);
		if (pfState == null) {
			return;
		}
		if (pfState.length() <= 0) {
			return;
		}
		// The text is accepted when it has a newline that is not its last character. For
		// "a=1\nb=2" the newline is at 3 and the length is 7, and 3 <= 5 passes. For "a=1 b=2"
		// there is no newline, so every space becomes a newline before parsing.
		int p = pfState.indexOf('\n');
		if (p != -1 && p <= pfState.length() - 2) {
			// all good
		} else {
			// fix line breaks
			LogWriter.Warn(this, "Manipulated config file! Restoring new lines", pfState);
			pfState = pfState.replaceAll(" ", "\n");
		}
		final Properties props = ConfigManager.parseProperties(pfState);
		// Writes the normalized text back into the report profile without setting CHANGED.
		source.setProperty(key, ConfigManager.propsToText(props));
		if (!props.isEmpty()) {
			// Any OlapException from report.load propagates to the caller; restore relies on that
			// to switch to a fallback report.
			report.load(props, personality);
			return;
		}
		LogWriter.Warn(this, "Can't import persisted pf, the config file is empty!", key, pfState);
	}

	@Override
	public void saveMeasureFormat(MeasureFormatSettings measureFormatSettings) {
		putString(decimalKey, measureFormatSettings.serialize());
	}

	@Override
	public void loadMeasureFormat(MeasureFormatSettings measureFormatSettings) {
		// Receives null when nothing was saved. applyToSchema is passed currentSession even when
		// no snapshot has been applied yet.
		measureFormatSettings.deserialize(getString(decimalKey));

		measureFormatSettings.applyToSchema(currentSession, this.profileName);
	}

	/**
	 * The vega key backs getGreekAggregation and the delta-gamma key backs the Default pair;
	 * restore applies them to vega and delta-gamma aggregation respectively, each defaulting to
	 * SA.
	 */
	@Override
	public void setGreekAggregation(GreekAggregationMethod aggregationMethod) {
		writeEnum(vegaAggregationKey, aggregationMethod);
	}

	@Override
	public GreekAggregationMethod getGreekAggregation() {
		return readEnum(vegaAggregationKey, GreekAggregationMethod.class, GreekAggregationMethod.SA);
	}

	@Override
	public void setGreekAggregationDefault(GreekAggregationMethod aggregationMethod) {
		writeEnum(deltaGammaAggregationKey, aggregationMethod);
	}

	@Override
	public GreekAggregationMethod getGreekAggregationDefault() {
		return readEnum(deltaGammaAggregationKey, GreekAggregationMethod.class, GreekAggregationMethod.SA);
	}

	/**
	 * currency must not be null. getCurrency returns null when nothing is stored.
	 */
	@Override
	public void setCurrency(Currency currency) {
		putString(currencyKey, currency.toString());
	}

	@Override
	public Currency getCurrency() {
		String value = getString(currencyKey);
		return (value != null) ? new Currency(value) : null;
	}

	/**
	 * A null argument leaves the stored contract unchanged, so once set it cannot be cleared
	 * through this method.
	 */
	@Override
	public void setContract(ContractID contractId) {
		if (contractId != null) {
			putString(referenceContractKey, contractId.toString());
		}
	}

	@Override
	public ContractID getContract() {
		ContractID contractID = null;
		String value = getString(referenceContractKey);
		if (value != null) {
			contractID = ContractID.valueOf(value);
		}
		return contractID;
	}

	@Override
	public void setConfidence(Confidence confidenceLevel) {
		writeEnum(confidenceKey, confidenceLevel);
	}

	@Override
	public Confidence getConfidence() {
		return readEnum(confidenceKey, Confidence.class, Confidence.R995);
	}

	/**
	 * Stored under global.downloading and read with a default of false.
	 */
	@Override
	public void setShowTotals(boolean showTotals) {
		putBoolean("global.downloading", showTotals);
	}

	@Override
	public boolean isShowTotals() {
		return getBooleanOr("global.downloading", false);
	}

	@Override
	public boolean isAccountVisible() {
		// isSaved: the session's portfolio spans several accounts (MULTI_ACCOUNT)
		return this.currentSession != null && this.currentSession.isSaved();
	}

	/**
	 * Removes the four keys that isMeasureVisible reads, so each measure returns to its
	 * mode-dependent default.
	 */
	@Override
	public void resetLayout() {
		putString("column.hedge.whatif", null);
		putString("column.hedge.real", null);
		putString("column.trade", null);
		putString("column.includepos", null);
	}

	/**
	 * HedgeSwitchTable.hedgeOrdinals maps the measure's ordinal to the case that picks its key.
	 * Case 1 uses a separate key per mode. Cases 2 and 3 write only in what-if mode. Other
	 * measures store nothing. The layout is saved on every call, including when nothing changed.
	 */
	@Override
	public void setMeasureVisible(RiskMeasure measure, boolean selected) {
		switch (HedgeSwitchTable.hedgeOrdinals[measure.ordinal()]) {
			case 1 :
				// use different settings for hedges depending on a current mode
				String key = this.currentSession.isWhatIfMode() ? "column.hedge.whatif" : "column.hedge.real";
				putBoolean(key, selected);
				break;
			case 2 :
				// store to an old location even if implementation uses different one
				if (this.currentSession.isWhatIfMode()) {
					putBoolean("column.trade", selected);

					// global position measure requires the same state on all profiles
					getLayout().setGlobalProperty("column.trade", selected ? "true" : "false");
				}
				break;
			case 3 :
				if (this.currentSession.isWhatIfMode()) {
					putBoolean("column.includepos", selected);
				}
				break;
			default :
				if (measure.isGlobalSelectionRequired()) {
					LogWriter.Warn(this, "Global risk measure not supported by configuration", measure);
				}
		}

		getLayout().save();
	}

	/**
	 * Case 1 defaults to visible in real mode and hidden in what-if mode. Case 2 falls back to the
	 * global column.trade property, then true. Case 3 defaults to true. Any other measure is never
	 * visible.
	 */
	@Override
	public boolean isMeasureVisible(RiskMeasure measure) {
		switch (HedgeSwitchTable.hedgeOrdinals[measure.ordinal()]) {
			case 1 :
				// use different settings for hedges depending on a current mode
				boolean pf = this.currentSession.isWhatIfMode();
				String key = pf ? "column.hedge.whatif" : "column.hedge.real";
				return getBooleanOr(key, !pf);
			case 2 :
				return getBooleanOr("column.trade", getLayout().getBoolean("column.trade", true));
			case 3 :
				return getBooleanOr("column.includepos", true);
			default :
				if (measure.isGlobalSelectionRequired()) {
					LogWriter.Warn(this, "Global risk measure not supported by configuration", measure);
				}
				return false;
		}
	}

	@Override
	public void setOsaEnabled(boolean osaEnabled) {
		putBoolean(osaSwitchedOnKey, osaEnabled);
	}

	@Override
	public boolean isOsaEnabled() {
		return getBooleanOr(osaSwitchedOnKey, false);
	}

	/**
	 * Equity uses the bare plotselection key and other tabs use plotselection.<name>, matching the
	 * keys migrateSettings clears.
	 */
	@Override
	public void setTabFilter(TabCategory tabCategory, RiskFlags filter) {
		String key = "plotselection";
		if (tabCategory != TabCategory.Equity) {
			key += "." + tabCategory.name();
		}
		putString(key, filter.toString());
	}

	/**
	 * Loads the stored selection into filter. It does nothing when tabCategory is null or nothing
	 * is stored.
	 */
	@Override
	public void removeTabFilter(TabCategory tabCategory, RiskFlags filter) {
		if (tabCategory != null) {
			String key = "plotselection";
			if (tabCategory != TabCategory.Equity) {
				key += "." + tabCategory.name();
			}
			String selection = getString(key);
			if (selection != null) {
				filter.loadFlags(tabCategory, selection);
			}
		}
	}

	@Override
	public void setShowCharts(boolean showCharts) {
		putBoolean(measureHighlightKey, showCharts);
	}

	@Override
	public boolean isShowCharts() {
		return getBooleanOr(measureHighlightKey, false);
	}

	@Override
	public void setShowAlarms(boolean showAlarms) {
		putBoolean(osaBigVersionKey, showAlarms);
	}

	@Override
	public boolean isShowAlarms() {
		return getBooleanOr(osaBigVersionKey, true);
	}

	/**
	 * Arguments map in order to the drill.general, drill.spec and drill.riskmatrix keys that back
	 * the page index, page size and page count.
	 */
	@Override
	public void setSplitSizes(int paramsPiviotHgt, int legendWdth, int drillTableWdth) {
		putInt(drillGeneralKey, paramsPiviotHgt);
		putInt(drillSpecKey, legendWdth);
		putInt(drillRiskMatrixKey, drillTableWdth);
	}

	@Override
	public void setPivotTable(PivotTable pivotTable) {
		pivotTable.setPageIndex(getPageIndex());
		pivotTable.setPageSize(getPageSize());
	}

	/**
	 * Default is 1 when unset or unparsable; getPageSize defaults to -1 and getPageCount to 1.
	 */
	@Override
	public int getPageIndex() {
		return getIntOr(drillGeneralKey, 1);
	}

	@Override
	public int getPageSize() {
		return getIntOr(drillSpecKey, -1);
	}

	@Override
	public int getPageCount() {
		return getIntOr(drillRiskMatrixKey, 1);
	}

	@Override
	public boolean isShowRisk() {
		return getBooleanOr(pivotFirstLineFixedKey, true);
	}

	@Override
	public void setShowRisk(boolean showRisk) {
		putBoolean(pivotFirstLineFixedKey, showRisk);
	}

	@Override
	public boolean isShowPnl() {
		return getBooleanOr(handlingNaNValuesKey, true);
	}

	@Override
	public void setShowPnl(boolean showPnl) {
		putBoolean(handlingNaNValuesKey, showPnl);
	}

	@Override
	public void setShowLegend(boolean showRiskNavLegend) {
		putBoolean(dashboardVisibleKey, showRiskNavLegend);
	}

	@Override
	public boolean isShowLegend() {
		return getBooleanOr(dashboardVisibleKey, true);
	}

	/**
	 * Each tab has its own key, betaweighted.portfolio.<enum name>, defaulting to not hidden.
	 */
	@Override
	public void setTabHidden(TabCategory category, boolean hidden) {
		putBoolean(betaWeightedKey(category), hidden);
	}

	@Override
	public boolean isTabHidden(TabCategory category) {
		return getBooleanOr(betaWeightedKey(category), false);
	}

	private static String betaWeightedKey(TabCategory category) {
		return betaWeightedPortfolioKey + "." + category.name();
	}

	@Override
	public void setFilterText(String tokens) {
		putString(marginSensConfigKey, tokens);
	}

	/**
	 * Returns an empty string rather than null when no text is stored.
	 */
	@Override
	public String getFilterText() {
		return getStringOr(marginSensConfigKey, "");
	}

	@Override
	public String getSlicerValue(SlicerId slicerId) {
		return getString(slicerDomainKey(slicerId));
	}

	@Override
	public void setSlicerValue(SlicerId slicerId, String value) {
		putString(slicerDomainKey(slicerId), value);
	}

	/**
	 * The key is the prefix plus the enum name, so renaming a SlicerId constant orphans its stored
	 * value. Storing null removes it.
	 */
	private String slicerDomainKey(SlicerId slicerId) {
		return slicerDomainConfigPrefix + slicerId.name();
	}

	@Override
	public Curve getCurve() {
		return readEnum(plotSlicerCurveKey, Curve.class, Curve.DEFAULT);
	}

	@Override
	public void setCurve(Curve curve) {
		writeEnum(plotSlicerCurveKey, curve);
	}

	/**
	 * A null range is stored as an empty string, which getThreshold maps back to null. A stored
	 * value that is not numeric makes the BigDecimal constructor throw NumberFormatException.
	 */
	@Override
	public void setThreshold(BigDecimal pricescanRange) {
		String value = "";
		if (pricescanRange != null) {
			value = pricescanRange.toString();
		}
		putString(pricescanRangeKey, value);
	}

	@Override
	public BigDecimal getThreshold() {
		String value = getString(pricescanRangeKey);
		return (value == null || value.isEmpty()) ? null : new BigDecimal(value);
	}

	/**
	 * All is stored as a removed key, and getClearing returns All for a missing key, so the round
	 * trip preserves it.
	 */
	@Override
	public void setClearing(Clearing clearing) {
		Clearing filteredClearing = clearing == Clearing.All ? null : clearing;
		writeEnum(clearingFilterKey, filteredClearing);
	}

	@Override
	public Clearing getClearing() {
		return readEnum(clearingFilterKey, Clearing.class, Clearing.All);
	}

	@Override
	public void setBondCountry(BondCountry bondCountry) {
		writeEnum(bondCountryKey, bondCountry);
	}

	/**
	 * Unlike the other enum getters this has no fallback value and returns null when unset or
	 * unknown.
	 */
	@Override
	public BondCountry getBondCountry() {
		return readEnum(bondCountryKey, BondCountry.class, null);
	}

	@Override
	public boolean isShowGrid() {
		return getBooleanOr(relativeToValueGrossKey, false);
	}

	@Override
	public void setShowGrid(boolean showGrid) {
		putBoolean(relativeToValueGrossKey, showGrid);
	}

	/**
	 * The key appends the category's toString, giving one lock flag per tab.
	 */
	@Override
	public boolean isTabLocked(TabCategory category) {
		return getBooleanOr(plotDualKey + "." + category, false);
	}

	@Override
	public void setTabLocked(TabCategory category, boolean locked) {
		putBoolean(plotDualKey + "." + category, locked);
	}

	@Override
	public void setChartAggregation(TabCategory category, ChartId chartId, PlotAggregationType curvesAggregation) {
		writeEnum(plotAggregationTypeKey + "." + category + "." + chartId, curvesAggregation);
	}

	/**
	 * The key combines category and chart. When it is unset, the chart supplies its own default
	 * aggregation.
	 */
	@Override
	public PlotAggregationType getChartAggregation(TabCategory category, ChartId chartId) {
		return readEnum(plotAggregationTypeKey + "." + category + "." + chartId, PlotAggregationType.class,
				chartId.getDefaultAggregationType());
	}

	/**
	 * The copy must use the old name before profileName switches, so the new layout starts from
	 * the current settings.
	 */
	@Override
	public void setActiveLayout(String layout) {
		final String oldLayout = this.profileName;
		getLayout().copyProfile(oldLayout, layout);
		this.profileName = layout;
	}

	/**
	 * Resets the current profile's portfolio, then asks every other live session to restore its
	 * own settings. The current session is skipped and each link in the chain is null-checked.
	 */
	@Override
	public void save() {
		getLayout().resetPortfolio(this.profileName);

		for (WeakReference<OlapModel> r : weakSessionRefs) {
			if (r != null) {

				OlapModel session = r.get();

				if (session != null) {
					if (!session.equals(this.currentSession)) {
						// session not used anymore, restore the settings of its portfolio
						Portfolio portfolio = session.getPortfolio();

						if (portfolio != null) {

							RiskSubscriptionController subscrMgr = portfolio.getSubscriptionManager();

							if (subscrMgr != null) {

								RiskNavSettings virtualSettings = subscrMgr.getSettings();

								if (virtualSettings != null) {
									virtualSettings.restore();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only for a current session with a non-virtual portfolio. It pushes confidence and
	 * aggregation into it, sets pivot paging, rebuilds the schema, resets and reloads the tab's
	 * report, forces a full refresh and recalculation, and then reapplies the previous report.
	 */
	@Override
	public void restore() {
		// refresh current report
		if (this.currentSession != null) {
			if (this.currentSession.getPortfolio() != null) {
				if (!this.currentSession.getPortfolio().isVirtual()) {
					this.currentSession.getPortfolio().getSubscriptionManager().setConfidence(getConfidence());
					this.currentSession.setDeltaGammaAggregation(getGreekAggregationDefault());
					this.currentSession.setVegaAggregation(getGreekAggregation());

					int pageIndex = getPageIndex();// default
					int pageSize = getPageSize();
					int matrixploded = getPageCount();
					this.currentSession.getPivotTable().setPageSize(pageSize);

					// elevate number of exploded report if any
					Report oldReport = this.currentSession.getCurrentReport();
					// A profile with a sub-profile starts at the stored page count value and any
					// other profile starts at the stored page index; other report types keep their
					// index.
					if (oldReport instanceof Profile) {
						Profile profile = (Profile)oldReport;
						PivotTable pivot = this.currentSession.getPivotTable();
						if (profile.hasSubProfile()) {
							pivot.setPageIndex(matrixploded);
						} else {
							pivot.setPageIndex(pageIndex);
						}
					}

					// recreate model with new settings
					SchemaProcessor.applySettings(this.currentSession.getPortfolio(), this);
					// Removes the tab report's stored layout. When oldReport is that same report,
					// the loadReport call below therefore finds nothing and leaves it unchanged.
					setDefaultReport(this.currentSession.getReportTab().getReport());// set default report for the selected tab
					this.currentSession.getReportTab().reload();// reload selected report according to new settings

					RiskCacheManager.getInstance().forceFullRefresh(this.currentSession.getPortfolio());

					// recalc reports taking into account updated settings
					this.currentSession.recalculate();

					// On OlapException the session's fallback for oldReport replaces it; either
					// way the chosen report becomes current.
					Report report = oldReport;
					if (oldReport != null) {
						try {
							// reload report
							loadReport(oldReport, this.currentSession.getTraderPersonality());
						} catch (OlapException e) {
							report = this.currentSession.getFallbackReport(oldReport); // fallback to default report
						}
						this.currentSession.setCurrentReport(report);// refresh current report
					}
				}
			}
		}
	}

	/**
	 * A missing key passes null to Enum.valueOf, which throws NullPointerException, and an unknown
	 * name throws IllegalArgumentException; both are caught and def is returned.
	 */
	private <T extends Enum<T>> T readEnum(String key, Class<T> clazz, T def) {
		String value = getString(key);
		try {
			return Enum.valueOf(clazz, value);
		} catch (RuntimeException ex) {
			return def;
		}
	}

	/**
	 * Stores the constant's name(), which readEnum reverses; null removes the key so readEnum
	 * returns its default.
	 */
	private void writeEnum(String key, Enum<?> value) {
		putString(key, value == null ? null : value.name());
	}
}
