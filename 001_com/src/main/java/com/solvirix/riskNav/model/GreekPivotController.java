/*
 * Holds an OLAP model, a measure-format registry and two Greek aggregation methods, and pushes
 * their effect into the model's pivot table. loadSettings must run before updatePivotFilter meets
 * a Delta, Gamma or Vega slicer, because the aggregation fields start as null and a switch on a
 * null enum throws. refreshMeasureRows writes a scale suffix for every risk measure name and then
 * rebuilds selections. updatePivotFilter sets the pivot's instruction text and enabled state from
 * the selected report, the subscription state, the underlying selection and the chosen measure,
 * with Delta and Gamma read from the primary aggregation and Vega from the secondary one.
 */
package com.solvirix.riskNav.model;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.ProfileSlicer;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.util.Set;

public class GreekPivotController {
    private OlapModel olapSession = null;
    /**
     * Created once in the constructor and filled in place by loadSettings, so a registry obtained
     * earlier from getScaleRegistry still sees the loaded formats.
     */
    private MeasureFormatSettings scaleRegistry = null;

    private GreekAggregationMethod primaryAggregation = null;
    private GreekAggregationMethod secondaryAggregation = null;

    public GreekPivotController(OlapModel olapSession) {
        this.olapSession = olapSession;

        scaleRegistry = new MeasureFormatSettings();
    }

    public void loadSettings(RiskNavSettings settings) {
        // Fills the scale registry with the stored measure formats; both aggregation fields are
        // then overwritten from the settings values.
        settings.loadMeasureFormat(scaleRegistry);

        primaryAggregation = settings.getGreekAggregationDefault();
        secondaryAggregation = settings.getGreekAggregation();
    }

    public MeasureFormatSettings getScaleRegistry() {
        return scaleRegistry;
    }

    public GreekAggregationMethod getPrimaryAggregation() {
        return primaryAggregation;
    }

    public GreekAggregationMethod getSecondaryAggregation() {
        return secondaryAggregation;
    }

    public void setPrimaryAggregation(GreekAggregationMethod primaryAggregation) {
        this.primaryAggregation = primaryAggregation;
    }

    public void setSecondaryAggregation(GreekAggregationMethod secondaryAggregation) {
        this.secondaryAggregation = secondaryAggregation;
    }

    public void refreshMeasureRows() {
        final Set<RiskMeasure> measures = SchemaProcessor.getRiskMeasures();
        final FilterBean.ScanPlotType scanPlotType = getScanPlotType();

        final PivotTable pvt = olapSession.getPivotTable();

        for (RiskMeasure m : measures) {
            final SchemaProcessor.Scale scale = scaleRegistry.getScale(m);
            // Scale S1 gives a null suffix, meaning none; any other scale gives its name in
            // parentheses, e.g. a scale named X gives "(X)".
            final String scaleSuffix = scale == SchemaProcessor.Scale.S1 ? null : ("(" + scale.getName() + ")");

            // Which names a measure has depends on the scan plot type, which is null when there is
            // no trade model.
            for (String name : SchemaProcessor.getMeasureNames(m, scanPlotType))
                pvt.setScaleSuffix(name, scaleSuffix);
        }

        // Rebuilt once, after every suffix has been set.
        pvt.rebuildSelections();
    }

    /**
     * Returns scan plot type or {@code null} if there is no trade model
     */
    private FilterBean.ScanPlotType getScanPlotType() {
        final RiskNavContext context = olapSession.getContext();
        final TabModel tradeModel = context == null ? null : context.getTabModel();

        // Assumes the trade model always has a filter.
        return tradeModel == null ? null : tradeModel.getFilter().getScanPlotType();
    }

    public void updatePivotFilter(Report selectedReport) {
        // Defaults apply to any report that is not a Profile with a slicer, and also to a null
        // report: the pivot stays enabled with no instruction.
        boolean enabled = true;
        String instruction = null;

        if (isProfileWithAnalysis(selectedReport)) {
            // A stopped subscription disables the pivot whatever the measure.
            if (!olapSession.getPortfolio().getSubscriptionManager().isRunning()) {
                enabled = false;
                instruction = RiskNavConstants.disabledGlobalRiskInstructionText;
            } else if (olapSession.getContext() != null && olapSession.getContext().getTabModel() != null
                    && olapSession.getContext().getTabModel().getUnderlying().isAll()) {
                // Per-measure checks run only when the underlying selection is All; the cast
                // assumes the combo holds SlicerMeasure items.
                ProfileSlicer.SlicerMeasure measure = (ProfileSlicer.SlicerMeasure) olapSession.getComponentFactory().getMeasureCombo().getSelectedItem();
                if (measure != null) {
                    String msg = null;
                    boolean isMeasureEnabled = true;
                    // Gamma with NONE disables the pivot and shows the gamma-none text; Delta with
                    // SPM keeps it enabled and shows the delta-spm text. Other measures, and Vega
                    // with PC, leave msg null and the pivot enabled.
                    switch(measure) {
                    case Delta :
                        switch(getPrimaryAggregation()) {
                        case NONE :
                            isMeasureEnabled = false;
                            msg = RiskNavConstants.deltaNoneInstructionText;
                            break;
                        case PC :
                            msg = RiskNavConstants.deltaPcInstructionText;
                            break;
                        case SPM :
                            msg = RiskNavConstants.deltaSpmInstructionText;
                            break;
                        }
                        break;
                    case Gamma :
                        switch(getPrimaryAggregation()) {
                        case NONE :
                            isMeasureEnabled = false;
                            msg = RiskNavConstants.gammaNoneInstructionText;
                            break;
                        case PC :
                            msg = RiskNavConstants.gammaPcInstructionText;
                            break;
                        case SPM :
                            msg = RiskNavConstants.gammaSpmInstructionText;
                            break;
                        }
                        break;
                    case Vega :
                        switch(getSecondaryAggregation()) {
                        case NONE :
                            isMeasureEnabled = false;
                            msg = RiskNavConstants.vegaNoneInstructionText;
                            break;
                        case SPM :
                            msg = RiskNavConstants.vegaSpmInstructionText;
                            break;
                        }
                        break;
                    }

                    // A null selected measure skips this, leaving the pivot enabled with no
                    // instruction.
                    instruction = msg;
                    enabled = isMeasureEnabled;
                }
            }
        }

        if (olapSession == null)
            return;

        final PivotTable pvt = olapSession.getPivotTable();
        // A missing pivot table means nothing is updated.
        if (pvt != null)
            pvt.setInstruction(instruction, enabled);
    }

    private boolean isProfileWithAnalysis(Report report) {
        // instanceof is false for null, so a null report takes the default enabled path.
        return report instanceof Profile && ((Profile)report).hasSlicer();
    }
}
