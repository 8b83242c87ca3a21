package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.OlapException;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.solvirix.riskNav.mondrian.SchemaProcessor.BondCountry;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.Curve;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings store for the risk navigator view: keyed primitive values plus typed accessors for
 * display flags, per-tab report choices, slicers and chart aggregation.
 */
public interface RiskNavSettings {

    /**
     * Key constants for the generic put and get methods; callers should use these rather than
     * literal strings so reads and writes agree.
     */
    String globalDownloading = "global.downloading";
    String columnHedgeReal = "column.hedge.real";
    String columnHedgeWhatIf = "column.hedge.whatif";
    String columnIncludePos = "column.includepos";
    String columnTrade = "column.trade";
    String localAlarms = "local.alarms";
    String lastOpen = "last.open";
    String saveAsXml = "save.as.xml";
    String customScenarioOpen = "osa.customscenario.open";


    void applyReportSnapshot(OlapModel snapshot);

    ConfigManager getLayout();

    void setActiveLayout(String name);

    void save();

    void restore();

    void putString(String key, String val);

    void putInt(String key, int val);

    void putLong(String key, long val);

    void putBoolean(String key, boolean val);


    String getString(String key);

    /**
     * Returns alt when the key has no stored value; getString has no fallback.
     */
    String getStringOr(String key, String alt);

    int getIntOr(String key, int alt);

    boolean getBooleanOr(String key, boolean alt);


    void setShowTotals(boolean show);

    boolean isShowTotals();

    void setShowRisk(boolean show);

    boolean isShowRisk();

    void setShowPnl(boolean show);

    boolean isShowPnl();

    void setOsaEnabled(boolean show);

    boolean isOsaEnabled();

    void setShowCharts(boolean show);

    boolean isShowCharts();

    void setShowAlarms(boolean show);

    boolean isShowAlarms();

    void setShowLegend(boolean show);

    boolean isShowLegend();

    void setShowGrid(boolean show);

    boolean isShowGrid();

    void setFilterText(String filterText);

    String getFilterText();

    /**
     * The three arguments are indexes for the hierarchy, filter and widgets split panes, in that
     * order.
     */
    void setSplitSizes(int hierarchySpIdx, int filterSpIdx, int widgetsSpIdx);

    void setPivotTable(PivotTable table);

    int getPageIndex();

    int getPageSize();

    int getPageCount();

    ReportId getReportIdFor(TabCategory tab);

    void setReportIdFor(TabCategory tab, ReportId reportId);

    void setGreekAggregation(GreekAggregationMethod aggregation);

    GreekAggregationMethod getGreekAggregation();

    /**
     * The default aggregation is kept separately from the current one, so a reset can return to
     * it.
     */
    void setGreekAggregationDefault(GreekAggregationMethod aggregation);

    GreekAggregationMethod getGreekAggregationDefault();

    void setConfidence(Confidence confidence);

    Confidence getConfidence();

    void setClearing(Clearing clearing);

    Clearing getClearing();

    void setBondCountry(BondCountry country);

    BondCountry getBondCountry();

    void setCurve(Curve curve);

    Curve getCurve();

    void setReport(Report report);

    void setDefaultReport(Report report);

    /**
     * May fail with OlapException, so callers must be ready for the report not to load.
     */
    void loadReport(Report report, TraderPersonality traderPersonality) throws OlapException;

    void setMeasureVisible(RiskMeasure measure, boolean visible);

    boolean isMeasureVisible(RiskMeasure measure);

    void resetLayout();

    void setTabHidden(TabCategory tab, boolean hidden);

    boolean isTabHidden(TabCategory tab);

    void setSlicerValue(SlicerId slicer, String val);

    String getSlicerValue(SlicerId slicer);

    void setChartAggregation(TabCategory tab, ChartId chart, PlotAggregationType val);

    PlotAggregationType getChartAggregation(TabCategory tab, ChartId chart);

    void setTabLocked(TabCategory tab, boolean lock);

    boolean isTabLocked(TabCategory tab);


    void setCurrency(Currency currency);

    Currency getCurrency();

    void setContract(ContractID contractID);

    ContractID getContract();

    void setThreshold(BigDecimal greekThreshold);

    BigDecimal getThreshold();

    /**
     * Save stores the given measure formats; load fills the given object in place from the stored
     * ones.
     */
    void saveMeasureFormat(MeasureFormatSettings measureFormatSettings);

    void loadMeasureFormat(MeasureFormatSettings measureFormatSettings);

    void migrateSettings();

    /**
     * Tab filters are keyed by tab, and removal takes the same tab and flags that were set.
     */
    void setTabFilter(TabCategory tab, RiskFlags riskflags);

    void removeTabFilter(TabCategory tab, RiskFlags riskflags);

    /** The window's portfolio spans several accounts: the filter bar shows its account row. */
    boolean isAccountVisible();

    // The names the program's other files give the same members.

    default ConfigManager getRiskNavConfig() {
        return getLayout();
    }

    default boolean getBoolean(String key, boolean alt) {
        return getBooleanOr(key, alt);
    }

    default int getInt(String key, int alt) {
        return getIntOr(key, alt);
    }

    default boolean isIncludePosShown() {
        return getBooleanOr(columnIncludePos, true);
    }

    default void setIncludePosShown(boolean shown) {
        putBoolean(columnIncludePos, shown);
    }

    default void setRealHedgeShown(boolean shown) {
        putBoolean(columnHedgeReal, shown);
    }

    default ContractID getContractId() {
        return getContract();
    }

    default void setContractId(ContractID contractID) {
        setContract(contractID);
    }

    /** The drill levels: general rows, underlying columns (the risk matrix one is getPageCount). */
    default int getRowCount() {
        return getPageIndex();
    }

    default int getColumnCount() {
        return getPageSize();
    }

    default void setSplitPosition(int general, int underlying, int riskMatrix) {
        setSplitSizes(general, underlying, riskMatrix);
    }

    /** The margin sensitivity panel keeps its report settings as the filter text. */
    default String getSelectedReportName() {
        return getFilterText();
    }

    default void setSelectedReportName(String report) {
        setFilterText(report);
    }

    default void setRiskMeasureShown(RiskMeasure measure, boolean shown) {
        setMeasureVisible(measure, shown);
    }

    /** A real portfolio is saved as XML rather than exported by clearing kind. */
    default boolean isSaveAsXml() {
        return getBooleanOr(saveAsXml, false);
    }

    /** The names of the clearings the clearing filter lets through. */
    default List<String> getClearingFilters() {
        final Clearing clearing = getClearing();
        final List<String> names = new ArrayList<>();
        for (Clearing type : Clearing.TYPES) {
            if (clearing == null || clearing.isCompatible(type)) {
                names.add(type.getClearingName());
            }
        }
        return names;
    }

    /** The custom scenario editor was open: it opens again with the window. */
    default boolean isCustomScenarioOpen() {
        return getBooleanOr(customScenarioOpen, false);
    }

    default void setCustomScenarioOpen(boolean open) {
        putBoolean(customScenarioOpen, open);
    }

    /** Whether the grid's reports show the measures in their NaN-handling form: they show the plain form (Report.suppressRefresh, which no caller sets; the cubes hold no NaN-handling measures). */
    default boolean isDisplay() {
        return false;
    }

    /** The cube's own formats of the measures (PivotTable.setFormat takes null for them). */
    default NumberFormat getDefaultFormat() {
        return null;
    }

    /** The host's number format. */
    default NumberFormat getNumberFormat() {
        return Messages.getFormats().getNumberInstanceOfNumberFormat();
    }

    /** Loads the tab's saved plot selection (the key setTabFilter writes) into the flags. */
    default void setTabStateDefault(TabCategory tab, InstrumentFlags flags) {
        if (tab != null) {
            flags.loadBits(tab, getString(tab == TabCategory.Equity ? "plotselection" : "plotselection." + tab.name()));
        }
    }

    /** OSA is switched on (the "osa.switchedon" setting isOsaEnabled reads). */
    default boolean isEnabled() {
        return isOsaEnabled();
    }
}
