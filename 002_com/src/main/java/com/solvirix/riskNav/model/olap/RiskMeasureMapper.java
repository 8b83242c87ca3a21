package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Sets;
import com.ib.risknav.gui.VisibilityList;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.GreekPivotController;
import com.solvirix.riskNav.model.olap.ReportHolder.SharedColumns;
import com.solvirix.riskNav.util.AggregationParser;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * Wraps {@link Report} and {@link ReportView} to expose only the features used by the Pivot
 * views.
 */
public class RiskMeasureMapper {
    /** The Risk Nav view's ambient data. */
    private final ReportView context;

    /** Mapping from core measures to display captions. */
    private final Map<RiskMeasure, String> captions;

    /** True to expose measures which are not visible in the JDM. */
    private final boolean includeHidden;

    /** Converter which wraps a core measure and adds GUI methods. */
    private final Function<RiskMeasure, RiskMeasureIf> converter = this::wrapMeasure;

    /** Translator which removes the GUI additional methods. */
    private static final Function<RiskMeasureIf, RiskMeasure> UNWRAPPER = new RiskMeasureUnwrapper();

    /**
     * Constructs an instance that wraps the interface of {@link Report}.
     *
     * @param context
     *            The Risk Nav view's ambient data.
     * @param includeHidden
     *            true to expose measures which are not visible in the JDM.
     */
    public RiskMeasureMapper(final ReportView context, final boolean includeHidden) {
        // The context is kept so that every later call reads the view's current report, layout and
        // environment rather than values captured here.
        this.context = context;
        // Captions are read once, at construction, from the environment; measures missing from
        // this map fall back to their own caption in wrapMeasure.
        this.captions = MeasureRegistry.getMeasureTexts(context.getPortfolio(),
            RiskMeasure.RiskMeasureTextAccessor.CAPTION);
        this.includeHidden = includeHidden;
    }

    /**
     * Provides the measures currently visible in the JDM.
     *
     * @param report
     *            The report from where to get the measures.
     * @return An ordered list of the visible measures.
     */
    public VisibilityList<RiskMeasureIf> getVisibleMeasures(final Report report) {
        // The conversion wraps each measure through wrapMeasure, so the captions and tooltips
        // reflect the aggregation method in effect when this is called.
        return report.getMeasureOrder().convert(converter);
    }

    /**
     * Provides the measures available in the report.
     *
     * @param report
     *            The report from where to get the measures.
     * @return The set of available measures.
     */
    public Set<RiskMeasureIf> getMeasureSet(final Report report) {
        // The returned set adapts the report's available measures through the converter instead of
        // building a new set of wrappers here.
        return new Sets.Adapter<>(report.getAvailableMeasures(), converter);
    }

    /**
     * Provides the optional measure visibility settings.
     *
     * @param report
     *            The report from where to get the measures.
     * @return An ordered list of all measures.
     */
    public VisibilityList<RiskMeasureIf> getAllMeasures(final Report report) {
        // includeHidden decides whether measures that are not visible in the JDM also appear in
        // this list; the measure scope comes from the view.
        return report.createOrderFor(context.getTraderPersonality(), includeHidden).convert(converter);
    }

    /**
     * Provides a callback to set a new order of measures.
     *
     * @param report
     *            The report where the call back is applied to.
     * @return The callback to accept the measure order.
     */
    public Consumer<VisibilityList<RiskMeasureIf>> listSetter(final Report report) {
        // The returned callback captures the report given here, so it keeps applying to that
        // report even if the view later switches to another one.
        return arg -> applyMeasures(report, arg);
    }

    /**
     * Provides which tab is currently selected.
     *
     * @return The current tab category.
     */
    public TabCategory getTabCategory() {
        return context.getTabCategory();
    }

    /**
     * Provides the current custom risk analytics report.
     *
     * @return The report in use.
     */
    public Report getReport() {
        return context.getReport();
    }

    /**
     * Determines which tab category the requested tab resolves to.
     *
     * @param tabCategory
     *            The tab to test.
     * @return The resolved tab category.
     */
    public TabCategory resolveTabCategory(final TabCategory tabCategory) {
        // The portfolio is looked up again on every call, so a change of portfolio name in the
        // environment takes effect at once.
        return getReportStore().resolveCategory(tabCategory);
    }

    /**
     * Determines which report is used for the given tab.
     *
     * @param tabCat
     *            The tab category to test.
     * @param requestedReportId
     *            The report requested for the given category.
     * @return The effective report store id.
     */
    public ReportId resolveReportId(final TabCategory tabCat, final ReportId requestedReportId) {
        return getReportStore().resolveReportId(tabCat, requestedReportId);
    }

    /**
     * Provides which columns are shared for this view.
     *
     * @return The different columns shared between categories.
     */
    public Set<SharedColumns> getSharedColumns() {
        return getReportStore().getSharedColumns();
    }

    /**
     * Shares the columns of one set and stops sharing those of the other.
     *
     * @param from
     *            The shared columns to turn on.
     * @param to
     *            The shared columns to turn off.
     * @return Whether the sharing changed.
     */
    public boolean matchSharedColumns(final Set<SharedColumns> from, final Set<SharedColumns> to) {
        return getReportStore().updateSharedColumns(from, to);
    }

    /**
     * Finds the requested report.
     *
     * @param tabCategory
     *            The category of the report tab.
     * @param reportId
     *            The identifier of the desired report.
     * @return The report.
     */
    public Report resolveReport(final TabCategory tabCategory, final ReportId reportId) {
        return getReportStore().getReport(tabCategory, reportId);
    }

    /**
     * Helper method to access the report store.
     *
     * @return The portfolio.
     */
    private Portfolio getReportStore() {
        // The portfolio is found by the environment's portfolio name on each call; no instance is
        // cached in this mapper.
        return Portfolio.getOrCreate(context.getPortfolio().getPortfolioName(), context);
    }

    /**
     * Provides the current settings object.
     *
     * @return The settings object.
     */
    public RiskNavSettings getSettings() {
        return context.getPortfolio().getSettings();
    }

    /**
     * Retrieves the display name and wraps a core measure with additional functionality for use
     * elsewhere in the application.
     *
     * @param measure
     *            the underlying {@code RiskMeasure}
     * @return the decorated measure
     */
    private CaptionedRiskMeasure wrapMeasure(final RiskMeasure measure) {
        // Uses containsKey rather than a null check, so a caption mapped to null stays null and
        // does not fall back to the measure's own caption.
        final String caption = captions.containsKey(measure)
            ? captions.get(measure)
            : measure.getCaption();

        final GreekAggregationMethod method;
        // Measures without Greek aggregation support always get NONE, so their tooltip never
        // depends on the pivot layout.
        if (measure.isGreekAggregationSupported()) {
            final GreekPivotController layout = context.getReportModel();
            // The three Vega measures take the layout's secondary aggregation method; every other
            // supported measure takes the primary one.
            if (measure == RiskMeasure.Vega || measure == RiskMeasure.VegaAdj1
                || measure == RiskMeasure.VegaAdj2) {
                method = layout.getSecondaryAggregation();
            } else {
                method = layout.getPrimaryAggregation();
            }
        } else {
            method = GreekAggregationMethod.NONE;
        }
        // The tooltip is fixed when the wrapper is built; a later change of aggregation method
        // shows up only in measures wrapped after that change.
        final String toolTip = AggregationParser.getInstance().getAggregationCaption(measure, method);

        return new CaptionedRiskMeasure(measure, caption, toolTip);
    }

    /**
     * Commits the measure order in the table.
     *
     * @param report
     *            the {@link Report} whose measure order is to change
     * @param arg
     *            the new measure order to be applied
     */
    private void applyMeasures(final Report report, final VisibilityList<RiskMeasureIf> arg) {
        // Entries are unwrapped back to core measures before the view sees them; entries that are
        // neither wrapped nor core measures become null.
        context.applyMeasures(report, arg.convert(UNWRAPPER));
    }

    /**
     * Provides the unwrapper.
     *
     * @return The unwrapper.
     */
    static Function getUnwrapper() {
        // The raw Function type lets CaptionedRiskMeasure pass this unwrapper to a raw collection
        // adapter.
        return UNWRAPPER;
    }
}
