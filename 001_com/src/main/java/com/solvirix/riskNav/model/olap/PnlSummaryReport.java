/*
 * Defines the PnL summary report: a measures column set, a row hierarchy of contracts under
 * optional strategy, clearing, account, model and long/short dimensions, and the matching row
 * captions. An optional underlying contract, set through setUnderlying, adds a member to the query
 * parts and makes getRowsQuery build six contract levels instead of one. Measure names are
 * appended one at a time, each followed by a comma, and buildMeasuresQuery trims the last comma.
 * loadQuery splits the tab's measures into pivot and cube sets from saved properties.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * PnL Cube
 *
 */
public class PnlSummaryReport extends Report {

  /**
   * Written together with underlyingMdx by setUnderlying, so through that method the two fields
   * are either both null or both set.
   */
  private ContractID underlying = null;
  /**
   * Bracketed conid used as a member name, e.g. conid 1234 gives [1234].
   */
  private String underlyingMdx = null;

  /**
   * applyPersonality runs after the super constructor, and both receive the same filtered-out
   * dimensions.
   */
  protected PnlSummaryReport(TraderPersonality personality, Set<? extends ReportColumnOption>filterOutDimensions) {
    super(TabCategory.PnL, ReportId.PNL_SUMMARY, filterOutDimensions);
    applyPersonality(personality,filterOutDimensions);
  }

  /**
   * MDX column set of the measures
   */
  @Override
  protected PivotQuery2 buildMeasuresQuery() {
    // ConId and ComboLeg always lead the column set, so there is always a trailing comma for
    // setLength to drop. With enabled false and nothing added by appendMeasures, the result is
    // {[Measures].[ConId],[Measures].[ComboLeg]}.
    StringBuilder measureQuery = new StringBuilder();
    measureQuery.append("{");
    measureQuery.append("[Measures].[ConId]").append(",");
    measureQuery.append("[Measures].[ComboLeg]").append(",");
    // The drill-through measure is added only when the inherited enabled flag is set.
    if (enabled) {
      measureQuery.append("[Measures].[CanDrillThroughHack]").append(",");
    }
    appendMeasures(measureQuery);
    // drop the trailing comma
    measureQuery.setLength(measureQuery.length() - 1);
    measureQuery.append("}");
    PivotQuery2 q = new PivotQuery2();
    q.setColumns(measureQuery.toString());
    q.setNonEmptyColumns(false);
    return q;
  }

  /**
   * Adds the underlying member only while one is set, and ends it with a comma like the other
   * parts. With conid 1234 this appends [Underlying].[All].[1234],.
   */
  @Override
  protected void appendQueryParts(StringBuilder sb) {
    if (getUnderlying()!=null) {
      sb.append("[Underlying]").append(".[All]").append(".").append(getUnderlyingMdx()).append(",");
    }
  }

  /**
   * Always true, whether or not an underlying is set.
   */
  @Override
  protected boolean hasSlicer() {
    return true;
  }

  /**
   * field sets
   */
  @Override
  protected void applyRowSet(PivotQuery2 q, boolean defaultSet) {
    // defaultSet asks for six levels below the contract root, and the other case for only one.
    int levelDepth = defaultSet ? 6 : 1;
    q.setRows(buildHierarchy(levelDepth));
  }

  @Override
  public List<String> getRowFields() {
    // Captions follow the nesting order: strategy, clearing, account, model, long/short, then
    // description. Every combination ends with the description caption.
    List<String> returnList = new ArrayList<String>();
    boolean clearingDimension = hasClearingDimension();
    boolean modelDimension = hasModelDimension();
    boolean accountDimension = hasAccountDimension();
    boolean strategyDimension = hasStrategyDimension();
    // There is one caption per dimension that buildHierarchy crossjoins, in the same order, and
    // every list ends with Description. For example, strategy and model with long/short give
    // [strategy caption, Model, long/short caption, Description].
    if (!strategyDimension) {
      if (!clearingDimension) {
        if (!modelDimension) {
          if (!accountDimension) {
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          } else {
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          }
        } else {
          returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
          if (!accountDimension) {
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          } else {
            // Model is the only entry so far, so inserting at size() - 1 = 0 gives [Account,
            // Model].
            returnList.add(returnList.size() - 1, RiskNavLanguage.getInstance().getString("RiskNav.Account")); // Account nests outside Model
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          }
        }
      } else {
        returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.ClearingBrokerage"));
        if (!modelDimension) {
          if (!accountDimension) {
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          } else {
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          }
        } else {
          returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
          if (!accountDimension) {
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          } else {
            // Inserting before the last entry turns [Clearing, Model] into [Clearing, Account,
            // Model].
            returnList.add(returnList.size() - 1, RiskNavLanguage.getInstance().getString("RiskNav.Account")); // Account nests outside Model
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          }
        }
      }
    } else {
      returnList.add(Dimension.STRATEGY.getCaptionLabel());
      if (!clearingDimension) {
        if (!modelDimension) {
          if (!accountDimension) {
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          } else {
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          }
        } else {
          returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
          if (!accountDimension) {
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          } else {
            returnList.add(returnList.size() - 1, RiskNavLanguage.getInstance().getString("RiskNav.Account")); // Account nests outside Model
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          }
        }
      } else {
        returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.ClearingBrokerage"));
        if (!modelDimension) {
          if (!accountDimension) {
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          } else {
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          }
        } else {
          returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
          if (!accountDimension) {
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          } else {
            returnList.add(returnList.size() - 1, RiskNavLanguage.getInstance().getString("RiskNav.Account")); // Account nests outside Model
            if (!hasLongShortDimension()) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            } else {
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
            }
          }
        }
      }
    }
    return returnList;
  }




  /**
   * MDX for the cube
   */
  protected String buildHierarchy(int levelDepth) {
    // Builds Hierarchize(Crossjoin({all}, ... Descendants([Contract].[All], levelDepth,
    // SELF_AND_BEFORE))) with one Crossjoin per enabled dimension: strategy outermost, then
    // clearing, account, model and long/short. SELF_AND_BEFORE keeps the contract root and every
    // level down to levelDepth, so depth 1 yields the root and its children.
    StringBuilder hierarchizeCubeMdx = new StringBuilder();

    hierarchizeCubeMdx.append("Hierarchize(");

    boolean clearingDimension = hasClearingDimension();
    boolean modelDimension = hasModelDimension();
    boolean accountDimension = hasAccountDimension();
    boolean strategyDimension = hasStrategyDimension();
    boolean longShortDimension = hasLongShortDimension();
    if (strategyDimension) {
      hierarchizeCubeMdx.append("Crossjoin({").append(Dimension.STRATEGY.getAllLevel()).append("},");
    }
    if (clearingDimension) {
      hierarchizeCubeMdx.append("Crossjoin({").append("[Clearing].[All]").append("},");
    }
    if (accountDimension) {
      hierarchizeCubeMdx.append("Crossjoin({").append("[Account].[All]").append("},");
    }
    if (modelDimension) {
      hierarchizeCubeMdx.append("Crossjoin({").append("[Model].[All]").append("},");
    }
    if (longShortDimension) {
      hierarchizeCubeMdx.append("Crossjoin({").append("[LongShort].[All]").append("},");
    }

    hierarchizeCubeMdx.append("Descendants([Contract].[All]," + levelDepth + ",SELF_AND_BEFORE)");

    // Closes one parenthesis for Hierarchize and one per open Crossjoin. Every append is the same
    // ')', so only the count matters, not the order of the checks. With strategy and model on and
    // depth 1 the result is Hierarchize(Crossjoin({<strategy
    // all>},Crossjoin({[Model].[All]},Descendants([Contract].[All],1,SELF_AND_BEFORE)))).
    hierarchizeCubeMdx.append(")");
    if (longShortDimension) {
      hierarchizeCubeMdx.append(")");
    }
    if (clearingDimension) {
      hierarchizeCubeMdx.append(")");
    }
    if (modelDimension) {
      hierarchizeCubeMdx.append(")");
    }
    if (accountDimension) {
      hierarchizeCubeMdx.append(")");
    }
    if (strategyDimension) {
      hierarchizeCubeMdx.append(")");
    }
    return hierarchizeCubeMdx.toString();
  }

  @Override
  protected String getRowsQuery() {
    // Six contract levels are built while an underlying is set, and one level otherwise.
    return buildHierarchy(getUnderlying()==null ? 1 : 6);
  }

  @Override
  protected void appendMeasure(StringBuilder measureQuery, RiskMeasure measure) {
    // Every name written ends with a comma, which buildMeasuresQuery relies on when trimming. The
    // switch has no default, so measures not named in any case add nothing, as do OPEN_QTY,
    // DESCRIPTION and EXPAND.
    switch (measure) {
      case ENABLE: {
        measureQuery.append("[Measures].[Enabled]").append(",");
        break;
      }
      case SIZE: {
        measureQuery.append("[Measures].[Size]").append(",");
        break;
      }
      case SYMBOL: {
        measureQuery.append("[Measures].[Trade]").append(",");
        break;
      }
      case CBASIS:
      case MKT_PRICE:
      case MKT_VALUE:
      case DELTA_DOLLAR:
      case DELTA:
      case GAMMA:
      case GAMMA_TO:
      case GAMMA_FROM:
      case GAMMA_DOLLAR:
      case DELTA_THETA_RATIO:
      case DELTA_PHI_RATIO:
      case DELTA_VEGA_RATIO:
      case VEGA:
      case UNREALIZED_PNL:
      case REALIZED_PNL:
      case TOTAL_PNL:
      case VOLGA:
      case VANNA:
      case VEGA_BUCKET_ATM:
      case VEGA_BUCKET_25D_INS:
      case VEGA_BUCKET_25D_OTM:
      case DELTA_PCT_AND_IMPLIED_VOL:
      case VEGA_DOLLAR:
      case THETA_DOLLAR: {
        // These measures can expand to several OLAP columns. The set depends on enabled.
        for (String pivotBasicMeasureId : measure.getColumnMeasures(enabled)) {
          measureQuery.append(pivotBasicMeasureId).append(",");
        }
        break;
      }
      case THETA:
      case DELTA_PCT:
      case SPREAD_ENDPOINT_AVG_SIZE:
      case SPREAD_ENDPOINT_SIZE_AT_BEST:
      case SPREAD_ENDPOINT_ADTV:
      case SPREAD_ENDPOINT_SIZE_TO_TRADE:
      case SPREAD_ENDPOINT_BID:
      case SPREAD_ENDPOINT_MID:
      case SPREAD_ENDPOINT_ASK:
      case VAR_VEGA_PCT:
      case VAR_VOLGA_PCT:
      case VAR_ATM_CHANGE:
      case VAR_25D_SKEW:
      case SPREAD_ENDPOINT_OI:
      case HEDGE_GAMMA_DOLLAR:
      case HEDGE_DELTA_DOLLAR: {
        // Each of these maps to a single OLAP measure, also chosen by enabled.
        measureQuery.append(measure.getBasicOlapMeasure(this.enabled)).append(",");
        break;
      }
      case OPEN_QTY:
      case DESCRIPTION:
      case EXPAND: {
        break;
      }
    }
  }

  @Override
  protected List<RiskMeasure> getDefaultMeasures() {
    return MeasureRegistry.getPnlMeasures();
  }

  @Override
  public String getName() {
    return "PortfolioCube";
  }

  @Override
  public boolean isCustomized() {
    return true;
  }

  @Override
  protected void writeExtra(Properties props) {

  }

  @Override
  protected void loadQuery(Properties props) throws OlapException {
    // Null props change nothing. Each measure of this tab goes to the pivot set unless its
    // column.<NAME> property is exactly "false". A missing property defaults to "true", and the
    // comparison is case-sensitive, so "FALSE" also keeps the measure in the pivot set. For
    // example, column.DELTA=false puts DELTA in the cube set, which is passed to
    // setRequiredMeasures(false, ...).
    if (props!=null) {
      Set<RiskMeasure> measuresPivot = new HashSet<RiskMeasure>();
      Set<RiskMeasure> measuresCube = new HashSet<RiskMeasure>();
      for (RiskMeasure measure : RiskDefaults.getMeasures(getTabCategory())) {
        String colStr = props.getProperty("column." + measure.name(), "true");
        if("false".equals(colStr)==false) {
          measuresPivot.add(measure);
        }
        else {
          measuresCube.add(measure);
        }
      }
      // The arrays follow HashSet iteration, so their order is unspecified.
      setRequiredMeasures(true, measuresPivot.toArray(new RiskMeasure[measuresPivot.size()]));
      setRequiredMeasures(false, measuresCube.toArray(new RiskMeasure[measuresCube.size()]));
    }
  }

  @Override
  protected void loadExtra(Properties props) {

  }

  protected ContractID getUnderlying() {
    return underlying;
  }

  protected String getUnderlyingMdx() {
    return underlyingMdx;
  }

  /**
   * Returns null unless underlyingMdx is set. Because setUnderlying writes both fields together,
   * this equals getUnderlying() for any value set through it.
   */
  public ContractID getUnderlyingIfSet() {
    return underlyingMdx==null ? null : underlying;
  }

  public void setUnderlying(ContractID conid) {
    // Null clears both fields, which removes the underlying query part and returns getRowsQuery to
    // one contract level.
    if (conid==null) {
      underlyingMdx = null;
      underlying = null;
      return;
    }
    underlying = conid;
    // The member name is the conid in brackets, which appendQueryParts appends after
    // [Underlying].[All].
    underlyingMdx = "[" + conid.getConid() + "]";
  }

}
