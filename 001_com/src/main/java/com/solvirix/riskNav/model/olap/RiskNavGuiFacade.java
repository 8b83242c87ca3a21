/*
 * Presents a report view's risk measures to GUI code in the GuiToolsIf.RiskMeasureIf form. Each
 * conversion goes through guiConverter, an adapter that holds this facade. The static package
 * helpers let it call back into buildEntry and reach the view. buildEntry attaches to a measure
 * its caption, taken from a map loaded once in the constructor, and the caption of the aggregation
 * method currently set on the view's report model.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.util.Consumer;
import com.ib.jolt.util.Function;
import com.ib.jolt.util.Sets;
import com.ib.risknav.gui.VisibilityList;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.GreekPivotController;
import com.solvirix.riskNav.util.AggregationParser;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.util.Map;
import java.util.Set;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * Facade to allow GUI access to a limited set of risk nav functionality.
 */
public class RiskNavGuiFacade {
    /**
     * Creates the GUI facade for risk nav.
     */
    public RiskNavGuiFacade(ReportView reportView, boolean showExceptionMeasures) {
        context = reportView;

        // Captions are loaded once, for the portfolio the view holds at construction time.
        captions = MeasureRegistry.getMeasureTexts(context.getPortfolio(), RiskMeasure.RiskMeasureTextAccessor.CAPTION);

        // Passed to createAllowedList in getFilteredMeasures and to nothing else shown here.
        includeHidden = showExceptionMeasures;
    }

    public VisibilityList<GuiToolsIf.RiskMeasureIf> getVisibleMeasures(Report report) {
        // Converts the report's measure list element by element through guiConverter.
        return report.getMeasureList().convert( guiConverter);
    }

    public Set<GuiToolsIf.RiskMeasureIf> getMeasureSet( Report report)
    {
        // Wraps the report's available measures with guiConverter, rather than building a list as
        // getVisibleMeasures does.
        return new Sets.Adapter<RiskMeasure,GuiToolsIf.RiskMeasureIf>
          (report.getAvailableMeasures(), guiConverter);
    }

    /**
     * Computes the list of measures the report allows in the current context.
     */
    public VisibilityList<GuiToolsIf.RiskMeasureIf> getFilteredMeasures(Report report) {
        // The allowed list depends on the view's trader personality and on includeHidden.
        return report.createAllowedList(context.getTraderPersonality(), includeHidden).convert(guiConverter);
    }

    public Consumer<VisibilityList<GuiToolsIf.RiskMeasureIf>> getListUpdater( Report report)
    {
        return new ReportVisibilityConsumer( this, report);
    }
    
    public RiskNavConstants.TabCategory getTabCategory()
    {
        return context.getTabCategory();
    }

    public Report getReport()
    {
        return context.getReport();
    }
    
    public Report findReport( RiskNavConstants.TabCategory category, ReportId id) {
        // Resolves the portfolio by the id of the view's current portfolio, through getOrCreate,
        // and then asks it for the report with the given category and id.
        Portfolio portfolio = Portfolio.getOrCreate( context.getPortfolio().getId(), context);
        return portfolio.getReport( category, id);
    }

    public RiskNavSettings getDisplaySettings()
    {
        return context.getPortfolio().getPreferences().getDisplaySettings();
    }

    /**
     * Wraps a measure with its caption and the caption of its greek aggregation method.
     */
    private CaptionedRiskMeasure buildEntry(RiskMeasure risk) {
        String caption = null;
        // The containsKey check means a measure mapped to null keeps the null caption instead of
        // falling back to getCaption().
        if (captions.containsKey(risk)) {
            caption = captions.get(risk);
        } else {
            caption = risk.getCaption();
        }
        
        RiskNavConstants.GreekAggregationMethod agg = RiskNavConstants.GreekAggregationMethod.NONE;
        // Unsupported measures keep NONE. Vega reads the secondary aggregation and every other
        // supported measure the primary one.
        if(RiskNavConstants.GreekAggregationMethod.isGreekAggregationMethodSupported(risk)) {
            GreekPivotController model = context.getReportModel();
            
            agg = risk == RiskMeasure.Vega ? model.getSecondaryAggregation() : model.getPrimaryAggregation();
        }
            
        String aggCaption = AggregationParser.getInstance().getAggregationCaption(risk, agg);

        return new CaptionedRiskMeasure(risk, caption, aggCaption);
    }

    /**
     * Static, so every facade shares the one resolver.
     */
    private static final Function<GuiToolsIf.RiskMeasureIf, RiskMeasure> reverseConverter = new RiskMeasureResolver();

    private final ReportView context;
    private final Map<RiskMeasure, String> captions;
    private final boolean includeHidden;

    /**
     * Field initializers run before the constructor body, so this adapter receives the facade
     * before context and captions are assigned.
     */
    private final Function<RiskMeasure, GuiToolsIf.RiskMeasureIf> guiConverter = new MeasureAdapter(this);

    // Package-level access to the facade's internals.
    static CaptionedRiskMeasure buildEntryFor(RiskNavGuiFacade facade, RiskMeasure risk) {
        return facade.buildEntry(risk);
    }

    static Function getReverseConverter() {
        return reverseConverter;
    }

    static ReportView getContext(RiskNavGuiFacade facade) {
        return facade.context;
    }

}
