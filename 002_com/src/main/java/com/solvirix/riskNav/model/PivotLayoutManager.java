/*
 * Holds the measure scales and the two Greek aggregation methods for one OLAP model, and pushes
 * them into that model's pivot table. loadSettings fills them from the stored settings, and the
 * setters can change the methods afterwards. updateTable labels every risk measure with its scale
 * suffix and then rebuilds the table's selections. updateCaption picks the instruction text and
 * enabled state shown above the table for profile reports that have a slicer. The primary method
 * drives the Gamma and Delta captions, and the secondary method drives the Vega captions.
 */
package com.solvirix.riskNav.model;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.ProfileSlicer;
import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.util.Set;

public class PivotLayoutManager {

	private OlapModel olapModel = null;
	private MeasureFormatSettings scaleSelection = null;
	/**
	 * Read from getGreekAggregationMode; it selects the Gamma and Delta captions.
	 */
	private RiskNavConstants.GreekAggregationMethod aggregationMethod = null;
	/**
	 * Read from getGreekAggregation; it selects the Vega captions.
	 */
	private RiskNavConstants.GreekAggregationMethod secondaryAggregationMethod = null;
	
	public PivotLayoutManager(OlapModel olapModel)
	{
		// Each manager owns its own scale settings object, which loadSettings then fills from the
		// stored settings.
		this.olapModel = olapModel;
		//Fresh copy of the scale selection
		scaleSelection = new MeasureFormatSettings();
	}
	
	public void loadSettings(RiskNavSettings settings)
	{
		// The settings fill this manager's scale object with the stored scales.
		settings.loadMeasureFormat(scaleSelection);
		aggregationMethod = settings.getGreekAggregationMode();
		secondaryAggregationMethod = settings.getGreekAggregation();
	}
	
	public MeasureFormatSettings getScaleSelection()
	{
		return scaleSelection;	
	}
	
	public RiskNavConstants.GreekAggregationMethod getAggregationMethod() {

		return aggregationMethod;
	}
	public RiskNavConstants.GreekAggregationMethod getSecondaryAggregationMethod() {

		return secondaryAggregationMethod;
	}	
	
	public void setAggregationMethod(RiskNavConstants.GreekAggregationMethod method) {

		aggregationMethod = method;
	}
	public void setSecondaryAggregationMethod(RiskNavConstants.GreekAggregationMethod method) {

		secondaryAggregationMethod = method;
	}
	public void updateTable()
	{
		Set<RiskMeasure> measures = SchemaProcessor.getRiskMeasures();
		FilterBean.ScanPlotType plotType = getScanPlotType();
		
		PivotTable pivotTable = olapModel.getPivotTable();

		for(RiskMeasure rm : measures)
		{
			// S1 clears the suffix. Any other scale labels its measures with the scale name in
			// parentheses.
			SchemaProcessor.Scale scale = scaleSelection.getScale(rm);
			
			String scaleSuffix = (scale == SchemaProcessor.Scale.S1) ? null : "(" + scale.getName() + ")";

			// Every measure name of this risk measure under the current plot type gets the same
			// suffix.
			for(String m : SchemaProcessor.getMeasureNames(rm, plotType))
				pivotTable.setScaleSuffix(m, scaleSuffix);
		}

		// Rebuilding happens once, after all suffixes are set.
		pivotTable.rebuildSelections();
	}
	
	private FilterBean.ScanPlotType getScanPlotType()
	{
		RiskNavContext context = olapModel.getRiskNavContext();
		ConnectionSource account = context==null ? null : context.getAccountModel();
		// A missing context or account model gives a null plot type, which is passed on to
		// SchemaProcessor.getMeasureNames.
		if(account==null) return null;
		return account.getModel().getPlotType();
	}

	public void updateCaption(Report report)
	{
		// Defaults: no caption and enabled. They remain for non-profile reports, a selection other
		// than All, no slicer measure, Vega with PercentChange, and BSPrice.
		String caption = null;
		boolean enabled = true;

		if (isProfile(report))
		{
			if (olapModel.getSettingsContext().getOptions().isEnabled())
			{
				// A measure-specific caption is chosen only when the account model's selection is
				// All.
				if (olapModel.getRiskNavContext().getAccountModel().getSelection().isAll())
				{
					ProfileSlicer.SlicerMeasure measure = (ProfileSlicer.SlicerMeasure)olapModel.getSlicerPanel().getSlicerCombo().getSelectedItem();

					if (measure != null)
					{
						switch (measure)
						{
							// The None method shows an instruction and disables the table. The two
							// percent-change methods show their own instruction and leave the
							// table enabled.
							case Gamma:

								switch (getAggregationMethod())
								{
									case None:
										caption = RiskNavConstants.gammaNoneInstruction;
										enabled = false;
										break;

									case PercentChange:
										caption = RiskNavConstants.gammaPcInstruction;
										break;

									case ScaledPercentChange:
										caption = RiskNavConstants.gammaSpmInstruction;
										break;
								}
								break;

							case Delta:

								switch (getAggregationMethod())
								{
									case None:
										caption = RiskNavConstants.deltaNoneInstruction;
										enabled = false;
										break;

									case PercentChange:
										caption = RiskNavConstants.deltaPcInstruction;
										break;

									case ScaledPercentChange:
										caption = RiskNavConstants.deltaSpmInstruction;
										break;
								}
								break;

							case Vega:

								switch (getSecondaryAggregationMethod())
								{
									case None:
										caption = RiskNavConstants.vegaNoneInstruction;
										enabled = false;
										break;

									// Unlike Gamma and Delta, PercentChange for Vega shows no
									// caption.
									case PercentChange:
										break;

									case ScaledPercentChange:
										caption = RiskNavConstants.vegaSpmInstruction;
										break;
								}
								break;

							case BSPrice:
								break;
						}
					}
				}
			}
			else
			{
				// When the global option is off, this caption replaces any measure-specific one
				// and disables the table.
				caption = RiskNavConstants.disabledGlobalRiskInstruction;
				enabled = false;
			}
		}

		// Without a pivot table the computed caption is dropped.
		if (olapModel == null) return;
		PivotTable pivotTable = olapModel.getPivotTable();
		if (pivotTable == null) return;
		pivotTable.setInstruction(caption, enabled);
	}

	private boolean isProfile(Report report)
	{
		// Any report that is not a Profile, or a Profile without a slicer, is not treated as a
		// profile.
		return (report instanceof Profile) ? ((Profile)report).hasSlicer() : false;	// Exclude profile without slicer
	}
}
