/*
 * Declares the settings store for the risk navigator. Its core is a string-keyed property store
 * with typed setters, defaulting getters, and load and save. Typed accessors cover dashboard and
 * column visibility, split-pane layout, report ids and plot options per tab category, aggregation
 * methods, measure selection, slicers and format settings. Key constants sit beside matching
 * accessors, such as exposuresDashboardVisible and setExposuresDashboardVisible. How they are
 * linked is left to implementations.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.BasicOlapMeasure;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.OlapException;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportHolder;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.Curve;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.legend.ScanPlotPanel.ChartId;

import java.math.BigDecimal;
import java.util.Set;

public interface RiskNavSettings {

	public static final String exposuresDashboardVisible = "exposures.dashboard.visible";
	public static final String downloadingProperty = "global.downloading";
	public static final String realHedgeVisibleOnTable = "column.hedge.real";
	public static final String whatIfHedgeVisibleOnTable = "column.hedge.whatif";
	public static final String includePosVisibleOnTable = "column.includepos";
	public static final String tradeVisibleOnTable = "column.trade";
	public final static String LOCAL_ALARMS = "local.alarms";
	public final static String LAST_OPEN = "last.open";
	/**
	 * Holds the same key string as SettingKeys.creditlineDashboardVisible, so both constants name
	 * one entry wherever they are used as keys.
	 */
	public static final String creditlineDashboardVisible = "creditline.dashboard.visible";


	void setOlapModel(OlapModel model);

	ConfigManager getConfigManager();

	void removeProperty(String key);

	/**
	 * Neither load nor save returns a value or declares a checked exception, so an implementation
	 * cannot hand a failure to the caller through a checked exception.
	 */
	void load();

	void save();

	/**
	 * There are String, int, long and boolean setters, but no long getter. A long stored through
	 * the long overload can only be read back as a String.
	 */
	void setProperty(String key, String value);

	void setProperty(String key, int value);

	void setProperty(String key, long value);

	void setProperty(String key, boolean value);

	/**
	 * This form has no default, unlike the overloads below, which take a fallback value.
	 */
	String       getProperty(String key);

	String       getProperty(String key, String defaultValue);

	/**
	 * The default's type picks the overload: an int literal selects this one and a boolean selects
	 * the next. A null default resolves to the String form.
	 */
	int          getProperty(String key, int defaultValue);

	boolean      getProperty(String key, boolean defaultValue);

	public void setExposuresDashboardVisible(boolean value);

	public boolean isExposuresDashboardVisible();

	public void setDownloading(boolean value);

	public boolean isDownloading();

	public boolean isRealHedgeVisible();

	public void setRealHedgeVisible(boolean value);

	public boolean isWhatIfHedgeVisible();

	public void setWhatIfHedgeVisible(boolean value);

	public boolean isIncludePosVisible();

	public void setIncludePosVisible(boolean value);

	public boolean isTradeVisible();

	public void setTradeVisible(boolean value);

	public boolean isLocalAlarmsEnabled();

	public void setLocalAlarmsEnabled(boolean value);

	public void setSharedColumns(Set<ReportHolder.SharedColumns> sharedColumns);

	public Set<ReportHolder.SharedColumns> getSharedColumns();

	public void setSummaryVisible(boolean visible);

	public boolean isSummaryVisible();

	public void setCreditlineDashboardVisible(boolean visible);

	public boolean isCreditlineDashboardVisible();

	public void setDetailsVisible(boolean visible);

	public boolean isDetailsVisible();

	public void setTitle(String title);

	public String getTitle();

	/**
	 * Orientation, divider location and divider size are set together in one call but read back
	 * through three separate getters.
	 */
	public void setSplitPaneLayout(int orientation, int dividerLocation, int dividerSize);

	public void setReportPivotTable(PivotTable reportPivotTable);

	public int getSplitOrientation();

	public int getDividerLocation();

	public int getDividerSize();

	/**
	 * Report ids are kept per TabCategory, so each category can show a different report.
	 */
	public ReportId getReportId(TabCategory forCategory);

	public void setReportId(TabCategory forCategory, ReportId reportId);

	public void setGreekAggregationMethod(GreekAggregationMethod useGreekAggregation);

	public GreekAggregationMethod getGreekAggregationMethod();

	/**
	 * Weighted greeks have their own aggregation method, separate from the plain one above.
	 */
	public void setWeightedGreekAggregationMethod(GreekAggregationMethod useWeightedGreekAggregation);

	public GreekAggregationMethod getWeightedGreekAggregationMethod();

	public void setValueAtRiskConfidence(Confidence valueAtRisk);

	public Confidence getValueAtRiskConfidence();

	public void setClearing(Clearing clearing);

	public Clearing getClearing();

	public void setBondCountry(SchemaProcessor.BondCountry bondCountry);

	public SchemaProcessor.BondCountry getBondCountry();

	public void setRegressionCurve(Curve useRegressionCurve);

	public Curve getRegressionCurve();

	/**
	 * Store and restore take the report as a parameter and return nothing, so restoring acts on an
	 * instance the caller already holds.
	 */
	public void storeReport(Report report);

	public void restoreReport(Report report);

	/**
	 * This is the only method here that declares a checked exception, so callers must handle
	 * OlapException.
	 */
	public void switchPersonality(Report report, TraderPersonality nextPersonality) throws OlapException;

	public void setMeasureSelected(RiskMeasure riskMeasure, boolean isSelected);

	/**
	 * Selection is keyed by the RiskMeasure itself, and clearSelectedMeasures resets every entry.
	 */
	public boolean isMeasureSelected(RiskMeasure riskMeasure);

	public void clearSelectedMeasures();

	public void setTabExpanded(TabCategory tabCategory, boolean expanded);

	public boolean isTabExpanded(TabCategory tabCategory);

	public void setSlicerValue(SlicerId slicerId, String value);

	public String getSlicerValue(SlicerId slicerId);

	/**
	 * The aggregation type is keyed by the pair of tab category and chart id, not by either one
	 * alone.
	 */
	public void setPlotAggregationType(TabCategory tabCategory, ChartId chartId, PlotAggregationType plotAggType);

	public PlotAggregationType getPlotAggregationType(TabCategory tabCategory, ChartId chartId);

	public void setGreeksOnly(TabCategory tabCategory, boolean greeksOnly);

	public boolean isGreeksOnly(TabCategory tabCategory);

	public void setBaseCurrency(Currency baseCurrency);

	public Currency getBaseCurrency();

	public void setRegressionContractId(ContractID bestRegressionCurveContractId);

	public ContractID getRegressionContractId();

	public void setNormalLows(BigDecimal normalLows);

	public BigDecimal getNormalLows();

	public void storeMeasureFormatSettings(MeasureFormatSettings settings);

	public void restoreMeasureFormatSettings(MeasureFormatSettings settings);

	/**
	 * Basic measures are stored and restored per tab category, using the same pass-in pattern as
	 * reports.
	 */
	public void storeBasicOlapMeasure(TabCategory tabCategory, BasicOlapMeasure basicOlapMeasure);

	public void restoreBasicOlapMeasure(TabCategory tabCategory, BasicOlapMeasure basicOlapMeasure);
}
