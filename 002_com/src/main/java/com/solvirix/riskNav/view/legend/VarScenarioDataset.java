package com.solvirix.riskNav.view.legend;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.ib.risknav.var.VarSubportfolio;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ji18n.RiskNavLanguage;

import org.jfree.data.xy.AbstractXYDataset;

import riskenv.IaAdapterIf.VarScenarioType;
import riskenv.ia.TheoreticalPriceSet;

/**
 * Dataset for VAR scenario related to the given contract on Price Scan chart. Manages
 * 2 series: values for Historical and for MonteCarlo scenario type.
 */
public class VarScenarioDataset extends AbstractXYDataset {
  /** Special empty instance of dataset */
  public static final VarScenarioDataset EMPTY = new VarScenarioDataset(null, ContractID.INVALID_CONID, null);

  /**
   * Null until create() finds exactly one scenario in the report; it stays null for EMPTY.
   */
  private BigDecimal scenarioId = null;         // the scenario ID which this dataset reflects
  private OnDemandVarReport report = null;      // the VAR report corresponding to this dataset
  private VarRequestParams params = null;
  /**
   * Stays null when nothing matched, so getItemCount reports 0 rather than an empty list.
   */
  private List<VarSubportfolio> subportfolios = null;  // subportfolios containing data for series

  private FilterBean.ScanPlotType plotType = FilterBean.ScanPlotType.PfValueChange;

  private final ContractID conid;               // the contract for which this dataset is created
  private final MeasureFormatSettings model;    // model having settings for VAR risk measure

  private final DomainConverter valueConverter; 
  /**
   * NaN by default, so non-scenario Y values are NaN until setBaseline is called.
   */
  private double baseline = Double.NaN;         // baseline subtracted from values which are not scenario values


  /**
   * Creates dataset based on the single scenario of the VAR report. Tracks the subportfolios
   * of the given contract and of the contracts which have the given contract as underlying.
   * @param vardd - the price scan chart
   * @param conid <code>ContractID</code> of "core" price (which all others depend on)
   * @param report <code>OnDemandVarReport</code> for which this dataset is created
   * @param model - settings for VAR risk measure formats
   * @return new instance of price scan dataset
   */
  public static VarScenarioDataset create(PriceScanChart vardd, ContractID conid,
                                          OnDemandVarReport report, MeasureFormatSettings model) {
    // The chart is passed only to the X-value converter; conid and model are kept for series and
    // tooltips.
    VarScenarioDataset dataset = new VarScenarioDataset(vardd, conid, model);
    dataset.params = report.getParams();
    dataset.report = report;

    List<BigDecimal> scIds = report.getScenarioIdList();
    // Only a single-scenario report is charted. Otherwise scenarioId and subportfolios stay null,
    // and every series reports 0 items.
    if (scIds.size() == 1) {
      // the only scenario of the report is presented
      dataset.scenarioId = scIds.get(0);

      TpsRegistry registry = Messages.getTpsRegistry();

      // Without a registry the underlying relation can't be resolved, so no subportfolios are
      // tracked.
      if (registry != null) {
        // A set drops duplicate subportfolios. The resulting list order is not the report order.
        Set<VarSubportfolio> all = new HashSet<VarSubportfolio>();
        List<VarSubportfolio> vlist = report.getSubportfolioList(dataset.scenarioId);

        // take subportfolios of the passed contract itself and of the contracts having it as underlying
        if (vlist != null) {
          for (VarSubportfolio vs : vlist) {
            ContractID scid = vs.getConid();

            // A direct match on the contract is kept without a registry lookup.
            if (scid.equals(conid)) {
              all.add(vs);
            } else {
              // Other contracts are kept only when the registry knows them and their underlying is
              // this contract, as with options on it.
              TpsContract conItem = registry.getContract(scid);
              if (conItem != null && conItem.hasUnderlying() && conid.equals(conItem.getUnderlyingConid()))
                all.add(vs);
            }
          }
        }

        // subportfolios is assigned only when non-empty, so a null check in callers also covers
        // "no data".
        if (all.size() > 0) {
          dataset.subportfolios = new ArrayList<VarSubportfolio>(all);
        }
      }
    } else {
      LogWriter.Warn(VarScenarioDataset.class, "VAR Report should contain exactly one scenario!");
    }
    return dataset;
  }

  private VarScenarioDataset(PriceScanChart score, ContractID coid, MeasureFormatSettings model) {
    this.conid = coid;
    this.model = model;

    // X values are scenario prices mapped into the absolute-price domain of the chart's underlying
    // axis.
    valueConverter = new UnderDomainConverter(score, TheoreticalPriceSet.UnderDomainType.AbsolutePrice, false);
  }

  /**
   * @return the contract for which this dataset is created
   */
  public ContractID getConid() {
    return this.conid;
  }

  /**
   *
   * @return the VAR params ID of dataset, or -1 if there are no params
   */
  public long getParamsId() {
    return params != null ? params.getId() : -1;
  }

  /**
   * @see org.jfree.data.general.SeriesDataset#getSeriesCount()
   */
  @Override
  public int getSeriesCount() {
    // Both series always exist while params are set, so series indices stay stable. DeltaPosition
    // plots hide VAR entirely.
    return (params != null && plotType != FilterBean.ScanPlotType.DeltaPosition) ? 2 : 0;
  }

  /**
   * @see org.jfree.data.general.SeriesDataset#getSeriesKey(int)
   */
  @Override
  public Comparable<?> getSeriesKey(int series) {
    return scenarioTypeForSeries(series).toString() + " " + RiskNavLanguage.getInstance().translate("RiskNav.VAR");
  }

  @Override
  public int getItemCount(int series) {
    // Only the series matching the report's scenario type has items; the other series reports 0.
    // For example, a Historical report fills series 0 only.
    return (plotType != FilterBean.ScanPlotType.DeltaPosition && subportfolios != null && params != null &&
            params.getScenarioType() == scenarioTypeForSeries(series)) ? subportfolios.size() : 0;
  }

  @Override
  public Number getX(int series, int item) {
    // A null subportfolio entry yields a null X, which leaves a gap in the plot.
    return (subportfolios != null && params != null && params.getScenarioType() == scenarioTypeForSeries(series)) ?
           (subportfolios.get(item) != null ?
            valueConverter.convert(subportfolios.get(item).getPrice().getScenValue()) :
            null) : null;
  }

  @Override
  public Number getY(int series, int item) {
    if (subportfolios != null) {
      if (params != null) {
        if (params.getScenarioType() == scenarioTypeForSeries(series)) {
          VarSubportfolio vs = subportfolios.get(item);
          if (vs != null) {
            // Divides by the scenario's rate between the base currency and the subportfolio
            // currency. For example, a value of 200 with a rate of 2 plots as 100 in base
            // currency.
            double rate = report.getVarScenario(scenarioId)
                                .getScenarioConversionRate(params.getBaseCurrency(), vs.getCurrency());
            switch (plotType) {
              case Pnl:
                return vs.getChangeAbs() / rate;
              default:
                double val = vs.getScenValue() / rate;
                // Scenario-value plot types show the absolute converted value. The others show it
                // relative to the baseline.
                return plotType.isScenarioValueInVAR() ? val : val - baseline;
            }
          }
        }
      }
    }
    return null;
  }

  public void setPlotType(FilterBean.ScanPlotType type) {
    // Listeners are notified only on an actual change, which avoids redundant chart redraws.
    if (plotType != type) {
      plotType = type;
      fireDatasetChanged();
    }
  }

  public void setBaseline (double baseline) {
    this.baseline = baseline;
    // The baseline affects only the plot types that subtract it, so a redraw is needed only for
    // those.
    if (!plotType.isScenarioValueInVAR())
      fireDatasetChanged();
  }

  public String buildTooltip(int idx) {
    if (subportfolios != null && idx < subportfolios.size()) {
      // Without format settings no tooltip can be built, so a null model ends in a null return.
      VarSubportfolio item = model == null ? null : subportfolios.get(idx);
      if (item != null) {
        TpsContract contract = Messages.getContext().getTpsRegistry().getContract(item.getConid());
        if (contract != null) {
          SchemaProcessor.DecimalFormats dfs = model.getDecimalFormats(RiskMeasure.Var);
          String formattedVar = dfs == null ?
                                RiskMeasure.Var.getDefaultDecimalFormat().getPattern() : dfs.getPattern();
          SchemaProcessor.Scale scale = model.getScale(RiskMeasure.Var);
          double scaleF = scale != null ? scale.getDivider() : RiskMeasure.Var.getDefaultScale().getDivider();
          DecimalFormat fmt = Messages.getFormatFactory().getNumberFormat(formattedVar);

          StringBuilder sb = new StringBuilder();
          String name = contract.getDisplayName();
          sb.append(Messages.format(TOOLTIP_HEADER_LINE_KEY, name != null ? name : contract.getLabel()));

          sb.append("<p  style=\"text-align: right;\">");
          sb.append(params.getVarScenarioDescription());
          sb.append("</p><hr>");

          sb.append("<table>");

          // Shown as a positive magnitude in scaled units. For example, a change of -2,500,000
          // with a divider of 1000 shows 2500.
          double value = Math.abs(item.getChangeAbs() / scaleF);
          // No suffix is shown for a missing scale or for S1.
          String scaleStr = scale == null ? "" :
                            scale != SchemaProcessor.Scale.S1 ? String.format(" (%s)", scale.getName()) : "";

          sb.append(Messages.format(TABLE_HEADER_LINE_KEY, Messages.getString("VAR"), fmt.format(value), scaleStr,
                                    params.getBaseCurrency()));

          sb.append("<tr></tr>");

          sb.append(Messages.format(TABLE_LINE_KEY, Messages.getString("Var.BasePrice"),
                                    contract.formatPrice(item.getPrice().getBaseValue()), contract.getCurrency()));
          sb.append(Messages.format(TABLE_LINE_KEY, Messages.getString("Var.ScenarioPrice"),
                                    contract.formatPrice(item.getPrice().getScenValue()), contract.getCurrency()));
          // The same formatter is reused; its pattern is reset before each group of figures.
          fmt.applyPattern(model.getDecimalFormats(RiskMeasure.VarPriceChangePerc).getPattern());
          // A NaN percentage prints as blank text with no "%" sign.
          boolean nan = Double.isNaN(item.getPrice().getChangePerc());
          sb.append(Messages.format(TABLE_LINE_KEY, Messages.getString("Var.PriceChange"),
                                    nan ? "" : fmt.format(item.getPrice().getChangePerc()), nan ? "" : "%"));
          fmt.applyPattern(model.getDecimalFormats(RiskMeasure.Value).getPattern());
          sb.append(Messages.format(TABLE_LINE_KEY, Messages.getString("Var.BaseValue"),
                                    fmt.format(item.getBaseValue()), params.getBaseCurrency()));
          sb.append(Messages.format(TABLE_LINE_KEY, Messages.getString("Var.ScenarioValue"),
                                    fmt.format(item.getScenValue()), params.getBaseCurrency()));
          fmt.applyPattern(model.getDecimalFormats(RiskMeasure.VarValueChangePerc).getPattern());
          nan = Double.isNaN(item.getChangePerc());
          sb.append(Messages.format(TABLE_LINE_KEY, Messages.getString("Var.ValueChange"),
                                    nan ? "" : fmt.format(item.getChangePerc()), nan ? "" : "%"));

          sb.append("</table>");
          return MenuItemFactory.getInstance().getToolTipHead() + sb.toString() + "</body></html>";
        }
      }
    }
    return null;
  }

  /**
   * Resolves corresponding VAR scenario type for series index: 0 - historical, 1 - Monte Carlo
   * @param series - the series index
   * @return VAR scenario type
   */
  private static VarScenarioType scenarioTypeForSeries(int series) {
    // Any index other than 0 maps to MonteCarlo; getSeriesCount keeps indices to 0 and 1.
    return series == 0 ? VarScenarioType.Historical : VarScenarioType.MonteCarlo;
  }

  /**
   * Inverse of scenarioTypeForSeries: every non-Historical type maps to 1.
   */
  public static int scenarioTypeIndex(VarScenarioType vtype) {
    return vtype == VarScenarioType.Historical ? 0 : 1;
  }

  private static final String TABLE_LINE_KEY   = "Var.TableLine";
  private static final String TABLE_HEADER_LINE_KEY = "Var.TableHeaderLine";
  private static final String TOOLTIP_HEADER_LINE_KEY = "VarTooltipHeaderLine";
}
