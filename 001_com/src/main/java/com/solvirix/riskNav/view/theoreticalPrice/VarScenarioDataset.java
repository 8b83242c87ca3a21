package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.ib.risknav.var.VarSubportfolio;
import com.solvirix.pivot.view.HtmlUtil;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;
import com.solvirix.riskNav.util.Messages;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ji18n.RiskNavLanguage;

import org.jfree.data.xy.AbstractXYDataset;

import riskenv.IaAdapterIf;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * Contains the Var Scenario data for a particular contract/point in time.<br>
 * Series 0 is always the historical scenario, series 1 the Monte-Carlo one.<br>
 * If neither is available, the dataset should be empty
 */
public class VarScenarioDataset extends AbstractXYDataset {

    /** an empty dataset */
    public static final VarScenarioDataset EMPTY_DATASET = new VarScenarioDataset(null, ContractID.INVALID_CONID, null);
    
    private static final String TOOLTIP_HEADER_KEY = "VarTooltipHeaderLine";
    private static final String TABLE_HEADER_KEY = "Var.TableHeaderLine";
    private static final String TABLE_LINE_KEY = "Var.TableLine";

    private BigDecimal scenarioId = null;
    private OnDemandVarReport report = null;
    /* request params of the report and the subportfolios matching the contract */
    private VarRequestParams params = null;
    private List<VarSubportfolio> subportfolios = null;

    private FilterBean.ScanPlotType plotType 	= FilterBean.ScanPlotType.PfValueChange;
    private final ContractID conid;
    private final MeasureFormatSettings formatProvider;
    /** the offset subtracted from the scenario values; NaN until set */
    private double offset = Double.NaN;
    private final PriceChangeCalculator converter;
    
    /**
     * Creates a VarScenarioDataset.
     * 
     * @param chartView the chart view
     * @param conid
     * @param rep the VAR report; must not be null!
     * @param msprov the measure settings provider to get number formats
     * @return a dataset
     */
    public static VarScenarioDataset create(ChartView chartView, ContractID conid, OnDemandVarReport rep, MeasureFormatSettings msprov) {
    	VarScenarioDataset ds = new VarScenarioDataset(chartView, conid, msprov);
    	ds.params = rep.getParams();
    	ds.report = rep;
    	List<BigDecimal> lst = rep.getScenarioIdList();
    	// Only a report with exactly one scenario is plotted; otherwise the dataset keeps params
    	// and report but no scenario id or subportfolios, so every series has zero items.
    	if (lst.size() != 1) {
    		LogWriter.Warn(VarScenarioDataset.class, "VAR Report should contain exactly one scenario!");
    		return ds;
    	}
    	//set the scenario id
    	ds.scenarioId =  lst.get(0);
    	
    	ContractLookup lookup = Messages.getContractLookup();
    	if (lookup != null) {
    		Set<VarSubportfolio> set = new HashSet<>();
    		// Collecting into a set drops duplicate subportfolios; the order of plotted items then
    		// follows the set, not the report.
    		List<VarSubportfolio> vspList = rep.getSubportfolioList(ds.scenarioId);
    		if (vspList != null) {
    			for (VarSubportfolio vsp : vspList) {
					ContractID key = vsp.getConid();
					//always allow underlying
					boolean add = key.equals(conid);
					if (add) {
						set.add(vsp);
						//no further processing needed
						continue;
					} 
					//else: maybe option or warrant of the base underlying?
					ContractPosition pos = lookup.getPosition(key);
					// Other subportfolios are kept only when their position's underlying is this
					// contract, so unrelated contracts never reach the chart.
					if (pos != null && pos.hasUnderlying()) {
						add = conid.equals(pos.getUnderlyingConid());
						if (add) {
							set.add(vsp);
						}
					}
				}
    		}
    		// Left null when nothing matched, which getItemCount, getX and getY read as "no data".
    		if (set.size() > 0) {
    			ds.subportfolios = new ArrayList<>(set);
    		}
    	}
    	
    	return ds;
    }
    
    /**
     * private constructor, always use the create method.
     * @param cv the theoretical price set chart view
     * @param conid
     * @param msprov the measure settings provider to get number formats
     */
    private VarScenarioDataset(ChartView cv, ContractID conid, MeasureFormatSettings msprov) {
    	this.conid = conid;
    	formatProvider = msprov;
    	// The converter is built even for the empty dataset, where the chart view is null.
    	converter = new PriceChangeCalculator(cv, UnderDomainType.AbsolutePrice, false);
    }
    
    /**
     * @return the contract ID
     */
    public ContractID getConid() {
		return conid;
	}

    public long getParamsId() {
    	// -1 stands for "no request params", as in the empty dataset.
    	return params == null ? -1 : params.getId();
    }
    
    /*-----------------------------------------------------------------------------
     *  Implementation of XYDataset
     *-----------------------------------------------------------------------------*/
	/* (non-Javadoc)
	 * @see org.jfree.data.xy.AbstractXYDataset#getSeriesCount()
	 */
	@Override
	public int getSeriesCount() {
    	// Both series always exist while params are set, but only the one matching the report's
    	// scenario type has items; the delta-position plot shows no VAR points at all.
    	return (params == null || (plotType == FilterBean.ScanPlotType.DeltaPosition)) ? 0 : 2;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.xy.AbstractXYDataset#getSeriesKey(int)
	 */
	@Override
	public Comparable<?> getSeriesKey(int idx) {
		return typeForIndex(idx) + " " + RiskNavLanguage.getInstance().translate("RiskNav.VAR");
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.xy.AbstractXYDataset#getItemCount(int)
	 */
	@Override
	public int getItemCount(int idx) {
    	// Same conditions as getX and getY, so an index never reaches a series whose values would
    	// be null.
    	if (plotType != FilterBean.ScanPlotType.DeltaPosition && subportfolios != null && params != null && params.getScenarioType() == typeForIndex(idx)) {
    		return subportfolios.size();
    	}
    	return 0;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.xy.AbstractXYDataset#getX(int, int)
	 */
	@Override
	public Number getX(int series, int item) {
    	if (subportfolios == null || params == null || params.getScenarioType() != typeForIndex(series)) {
    		return null;
    	}
    	VarSubportfolio vsp = subportfolios.get(item);
    	if (vsp == null) {
    		return null;
    	}
    	
		// X is the scenario price of the contract, mapped onto the chart's price axis.
		double v = vsp.getPrice().getScenValue();
		return converter.priceFromChange(v);
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.xy.AbstractXYDataset#getY(int, int)
	 */
	@Override
	public Number getY(int series, int item) {
    	if (subportfolios == null || params == null || params.getScenarioType() != typeForIndex(series)) {
    		return null;
    	}
    	VarSubportfolio vsp = subportfolios.get(item);
    	if (vsp != null) {
    		// Values are divided by the scenario rate between base currency and the subportfolio
    		// currency; e.g. a value of 200 at rate 2 is plotted as 100.
    		double rate = report.getVarScenario(scenarioId).getScenarioConversionRate(params.getBaseCurrency(),vsp.getCurrency()); 
			double v = vsp.getScenValue()/rate;
			// The P&L plot shows the absolute change, and the offset is not applied.
			if (plotType == FilterBean.ScanPlotType.Pnl) {
				return vsp.getChangeAbs()/rate;
			}
			// Until setOffset is called the offset is NaN, so these plot types yield NaN values.
			if (!plotType.isScenarioValueInVAR()) {
				v -= offset; 
			}
			return v;
		} 
    	return null;
	}

	/**
	 * sets the plot type
	 * @param type  new value column type
	 */
	public void setPlotType(FilterBean.ScanPlotType type) {
		// Listeners are notified only on a real change, which avoids needless redraws.
		if (type != plotType) {
			plotType = type;
			fireDatasetChanged();
		}
	}

	/**
	 * sets the P&L offset
	 * @param off the offset subtracted from the scenario values
	 */
	public void setOffset(double off) {
		offset = off;
		// The offset only affects plot types that subtract it, so others need no redraw.
		if (!plotType.isScenarioValueInVAR()) {
			fireDatasetChanged();
		}
	}
    
	/**
	 * @param item index in the dataset
	 * @return tooltip for given item
	 */
	public String buildTooltip(int item) {
        // Positions come from the main model here, not from the contract lookup used in create.
        if (subportfolios == null || item >= subportfolios.size() || formatProvider == null) {
            return null;
        }
        VarSubportfolio vsp = subportfolios.get(item);
        if (vsp == null) {
        	return null;
        }
        ContractPosition pos = Messages.getMainModel().getPositionCache().getPosition(vsp.getConid());
        if (pos == null) {
        	return null;
        }
        DecimalFormats df = formatProvider.getDecimalFormat(RiskMeasure.Var);
        // Falls back to the measure's default pattern and scale when none is configured.
        String pat = (df == null) ? RiskMeasure.Var.getDefaultDecimalFormat().getPattern() : df.getPattern();
        Scale scale = formatProvider.getScale(RiskMeasure.Var);
        double div = (scale == null) ? RiskMeasure.Var.getDefaultScale().getDivider() : scale.getDivider();
        DecimalFormat nf = Messages.getFormatter().getNumberFormat(pat);
        StringBuilder sb = new StringBuilder();
        Object descr = pos.getDisplayKey();
        if (descr == null) {
        	descr = pos.getLabel();
        }
        sb.append(Messages.format(TOOLTIP_HEADER_KEY, descr));
        //scenario description, right aligned 
        sb.append("<p  style=\"text-align: right;\">");
        sb.append(params.getVarScenarioDescription());
        sb.append("</p><hr>");
        sb.append("<table>");
        //VAR always positive, but it may happen that this is still negative, so use abs here
        double var = Math.abs(vsp.getChangeAbs()/div);
        // A scale suffix is shown only for a configured scale other than S1.
        String scaleStr = (scale == null) ? "" : (scale != Scale.S1 ? (" (" + scale.getName() + ")") : "");
        sb.append(Messages.format(TABLE_HEADER_KEY, 
        		RiskNavLanguage.getInstance().translate("RiskNav.VAR"), nf.format(var), scaleStr, params.getBaseCurrency()));
        sb.append("<tr></tr>");		//empty line
        sb.append(Messages.format(TABLE_LINE_KEY, 
        		Messages.getText("RiskNav.Var.BasePrice"), 
        		pos.formatValue(vsp.getPrice().getBaseValue()), pos.getCurrency()));
        sb.append(Messages.format(TABLE_LINE_KEY, 
        		Messages.getText("RiskNav.Var.ScenarioPrice"), 
        		pos.formatValue(vsp.getPrice().getScenValue()), pos.getCurrency()));
		df = formatProvider.getDecimalFormat(RiskMeasure.VarPriceChangePerc);
		// The same formatter is reused, so each line re-applies its own measure pattern before
		// formatting.
		nf.applyPattern(df.getPattern());
		// A NaN percentage is shown as an empty cell with no percent sign.
		boolean n = Double.isNaN(vsp.getPrice().getChangePerc());
		String numPC = n ? "" : nf.format(vsp.getPrice().getChangePerc());
		String unitPC = n ? "" : "%";
        sb.append(Messages.format(TABLE_LINE_KEY, 
        		Messages.getText("RiskNav.Var.PriceChange"), numPC, unitPC));
		df = formatProvider.getDecimalFormat(RiskMeasure.Value);
		nf.applyPattern(df.getPattern());
		unitPC = params.getBaseCurrency().getCode();
        sb.append(Messages.format(TABLE_LINE_KEY, 
        		Messages.getText("RiskNav.Var.BaseValue"), 
        		nf.format(vsp.getBaseValue()), unitPC));
        sb.append(Messages.format(TABLE_LINE_KEY, 
        		Messages.getText("RiskNav.Var.ScenarioValue"), 
        		nf.format(vsp.getScenValue()), unitPC));
		df = formatProvider.getDecimalFormat(RiskMeasure.VarValueChangePerc);
		nf.applyPattern(df.getPattern());
		n = Double.isNaN(vsp.getChangePerc());
		numPC = n ? "" : nf.format(vsp.getChangePerc());
		unitPC = n ? "" : "%";
        sb.append(Messages.format(TABLE_LINE_KEY, 
        		Messages.getText("RiskNav.Var.ValueChange"), numPC, unitPC));
        sb.append("</table>");
        return HtmlUtil.htmlHeader() + sb.toString() + "</body></html>";
	}
	
	/**
	 * @param i index in the dataset
	 * @return the scenario type at given index
	 */
	private static IaAdapterIf.VarScenarioType typeForIndex(int i) {
		// Any index other than 0 maps to Monte-Carlo, the inverse of indexOf.
		return (i == 0) ? IaAdapterIf.VarScenarioType.Historical : IaAdapterIf.VarScenarioType.MonteCarlo;
	}
    
	/**
	 * @param type the scenario type
	 * @return the index in the dataset for given scenario type
	 */
	public static int indexOf(IaAdapterIf.VarScenarioType type) {
		// Every type that is not historical maps to series 1.
		return (type == IaAdapterIf.VarScenarioType.Historical) ? 0 : 1;
	}
	

}
