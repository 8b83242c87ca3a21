/*
 * Builds the MDX row and column specifications for the bond positions pivot and maps saved column
 * settings onto bond risk measures. The grouping flags (industry, state, country, compact
 * contract) and the optional issuer filter are read by buildHierarchy and getFieldNames each time
 * they run, so the setters change the next query built. buildQuery produces the measure column
 * axis, and getRowSpec or applyQuery produce the row axis. The caption list from getFieldNames
 * follows the same dimension order as the row axis. Most branches also test
 * RiskMeasure.getMarker(), and the null-marker path is the ordinary layout described below.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ji18n.RiskNavLanguage;

public class BondReport extends Report {
   private boolean industry = false;
   private boolean state = false;
   private boolean country = false;
   /**
    * Initial value is overwritten in the constructor by whether COMPACT_CONTRACT is among the
    * options; true selects the contract-level row layout instead of the issuer and attribute
    * breakdown.
    */
   private boolean compactContract = true;
   /**
    * Null means no issuer filter, so issuer rows are added to the breakdown; a non-null name is
    * also written as a slicer member by appendDetails.
    */
   private String issuer = null;

   protected BondReport(ReportId rid, TraderPersonality personality, Set<? extends ReportColumnOption> options) {
      super(TabCategory.Bond, rid, options);
      // Flags are set from the option set before applyPersonality runs, so the personality step
      // sees the final grouping choices.
      this.industry = options.contains(Dimension.INDUSTRY);
      this.compactContract = options.contains(Dimension.COMPACT_CONTRACT);
      this.state = options.contains(Dimension.MUNI_STATE);
      this.country = options.contains(Dimension.COUNTRY);

      this.applyPersonality(personality, options);
   }

   @Override
   protected PivotQuery buildQuery() {
      // The measure list is opened with ConId and a trailing comma, so the buffer always ends in a
      // comma before the trim below; this holds even when appendMeasures adds nothing, giving
      // "{[Measures].[ConId]}".
      String marker = RiskMeasure.getMarker();
      StringBuilder buf = new StringBuilder();

      buf.append("{");
      buf.append("[Measures].[ConId]").append(",");

      // The drill-through helper measure is requested only when there is no marker and the report
      // is enabled or the EnablePosition measure is visible.
      if (marker == null && (this.enabled || this.isMeasureVisible(RiskMeasure.EnablePosition))) {
         buf.append("[Measures].[CanDrillThroughHack]").append(",");
      }

      this.appendMeasures(buf);
      // Removes the last trailing comma left by the appended measures.
      buf.setLength(buf.length() - 1);
      buf.append("}");

      PivotQuery query = new PivotQuery();
      query.setColumnAxis(buf.toString());
      // Non-empty filtering is turned off, so rows with no data are still returned.
      query.setNonEmpty(false);
      return query;
   }

   @Override
   protected void appendMeasure(StringBuilder buf, RiskMeasure rm) {
      String marker = RiskMeasure.getMarker();
      if (marker == null) {
         // The case number comes from a lookup table indexed by the measure's ordinal, and an
         // unmapped measure takes the default branch and adds nothing. Cases 4 to 22 may add
         // several column measures, while cases 23 to 39 add one basic measure. Every entry ends
         // in a comma for buildQuery to trim.
         switch (EnumSwitchMaps.riskMeasureMap[rm.ordinal()]) {
            case 1:
               buf.append("[Measures].[Enabled]").append(",");
               return;
            case 2:
               buf.append("[Measures].[NotionalValue]").append(",");
               buf.append("[Measures].[Size]").append(",");
               return;
            case 3:
               buf.append("[Measures].[Trade]").append(",");
               return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
               for (String f : rm.getColumnMeasures(this.enabled)) {
                  buf.append(f).append(",");
               }
               return;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
               buf.append(rm.getBasicOlapMeasure(this.enabled)).append(",");
               return;
            default:
               return;
         }
      }

      // with a marker set every measure group is appended
      buf.append("[Measures].[NotionalValue]").append(",");
      buf.append("[Measures].[Size]").append(",");
      buf.append("[Measures].[Trade]").append(",");
      String[] field = rm.getColumnMeasures(this.enabled);
      if (field.length > 0) {
         buf.append(field[0]).append(",");
         return;
      }
      buf.append(rm.getBasicOlapMeasure(this.enabled)).append(",");
   }

   @Override
   protected String getRowSpec() {
      // The default expand state selects one of the contract row sets below, unlike applyQuery,
      // which passes Expanded or Collapsed.
      return this.buildHierarchy(ExpandState.Default);
   }

   private String buildHierarchy(ExpandState expandState) {
      StringBuilder sb = new StringBuilder();
      sb.append("Hierarchize(");
      boolean isAgg = this.needsAggregation();
      String marker = RiskMeasure.getMarker();
      boolean isModel = this.isMultiModelView();
      boolean isAccount = this.isMultiAccount();
      boolean isLS = this.isLongShort();
      boolean isPS = this.isMultiPortfolioView();

      // Each step opens a Crossjoin with the All member of an enabled grouping and then moves the
      // flag to the next grouping, in this order: strategy, clearing, account, model and
      // long/short. The closing loop at the end appends one parenthesis per opened Crossjoin.
      boolean flag = isPS;
      if (marker == null) {
         if (flag) {
            sb.append("Crossjoin({").append(Dimension.STRATEGY.getAllLevel()).append("},");
         }
         flag = isAgg;
      }
      if (marker == null) {
         if (flag) {
            sb.append("Crossjoin({").append("[Clearing].[All]").append("},");
         }
         flag = isAccount;
      }
      if (marker == null) {
         if (flag) {
            sb.append("Crossjoin({").append("[Account].[All]").append("},");
         }
         flag = isModel;
      }
      if (marker == null) {
         if (flag) {
            sb.append("Crossjoin({").append("[Model].[All]").append("},");
         }
         flag = isLS;
      }

      attributeRows: {
         contractRows: {
            if (marker == null) {
               if (flag) {
                  sb.append("Crossjoin({").append("[LongShort].[All]").append("},");
               }
               flag = this.compactContract;
            }
            if (!flag) {
               break contractRows;
            }

            // With no issuer and a non-expanded state the contract axis is only the All member;
            // otherwise it descends two levels so that individual contracts appear.
            String contractSpecCol = this.issuer;
            if (marker == null) {
               contractSpecCol = contractSpecCol == null && expandState != ExpandState.Expanded
                     ? "{[BondContract].[All]}"
                     : "Descendants([BondContract].[All],2,SELF_AND_BEFORE)";
            }

            contractDone: {
               regionUnion: {
                  if (marker == null) {
                     // With no region grouping, the Union is skipped and the contract-with-type
                     // rows below are used instead.
                     if (!this.industry && !this.state && !this.country) {
                        break regionUnion;
                     }
                     // The Union pairs a total row (All of each enabled region plus All contracts)
                     // with a detail crossjoin of each enabled region's children and the contract
                     // axis. For example, with only country set this gives Union({[Country].[All]}
                     // x {[BondContract].[All]}, [Country].[All].Children x contractSpecCol).
                     sb.append("Union(");
                  }

                  String[] levels = new String[4];
                  levels[0] = this.country ? "{[Country].[All]}" : null;
                  levels[1] = this.state ? "{[State].[All]}" : null;
                  levels[2] = this.industry ? "{[BondIndustry].[All]}" : null;
                  if (marker == null) {
                     levels[3] = "{[BondContract].[All]}";
                     sb.append(Messages.crossJoinAll(levels));
                     sb.append(",");
                     levels = new String[4];
                     levels[0] = this.country ? "[Country].[All].Children" : null;
                  }
                  levels[1] = this.state ? "[State].[All].Children" : null;
                  levels[2] = this.industry ? "[BondIndustry].[All].Children" : null;
                  levels[3] = contractSpecCol;
                  sb.append(Messages.crossJoinAll(levels));
                  sb.append(")");
                  if (marker == null) {
                     break contractDone;
                  }
               }

               // With an issuer filter the contract-with-type rows always descend three levels.
               // Without one, the expand state picks between three levels, the All member with its
               // children, or two levels.
               if (this.issuer == null) {
                  // cases fall through only when a marker is set
                  switch (EnumSwitchMaps.expandStateMap[expandState.ordinal()]) {
                     case 1:
                        sb.append("Descendants([BondContractWithType].[All],3,SELF_AND_BEFORE)");
                        if (marker == null) {
                           break;
                        }
                     case 2:
                        sb.append("Union({[BondContractWithType].[All]},[BondContractWithType].[All].Children)");
                        if (marker == null) {
                           break;
                        }
                     case 3:
                        sb.append("Descendants([BondContractWithType].[All],2,SELF_AND_BEFORE)");
                        break;
                     default:
                        break;
                  }
                  if (marker != null) {
                     sb.append("Descendants([BondContractWithType].[All],3,SELF_AND_BEFORE)");
                  }
               } else {
                  sb.append("Descendants([BondContractWithType].[All],3,SELF_AND_BEFORE)");
               }
            }

            if (marker == null) {
               break attributeRows;
            }
         }

         // In the non-compact layout each row is the crossjoin of the children of maturity, coupon
         // rate, coupon type, optionality and rating.
         String attributes = Messages.crossJoin("[Maturity].[All].Children",
               Messages.crossJoin("[Coupon Rate].[All].Children",
               Messages.crossJoin("[Coupon Type].[All].Children",
               Messages.crossJoin("[Optionality].[All].Children", "[Rating].[All].Children"))));
         String rows = this.issuer;
         if (marker == null) {
            if (rows == null) {
               // Issuer children are added only when no single issuer is filtered, since the
               // filtered issuer is applied as a slicer member instead.
               attributes = Messages.crossJoin("[BondIssuer].[All].Children", attributes);
            }
            rows = Messages.crossJoin("[IssuerType].[All].Children", Messages.crossJoin("[BondUnderlying].[All].Children", attributes));
         }

         // Region groupings wrap the rows from the inside out: industry first, then state, then
         // country, which leaves country as the outermost dimension. Each adds its All member plus
         // its children so that subtotals appear.
         flag = this.industry;
         if (marker == null) {
            if (flag) {
               rows = Messages.crossJoin("Union({[BondIndustry].[All]},[BondIndustry].[All].Children)", rows);
            }
            flag = this.state;
         }
         if (marker == null) {
            if (flag) {
               rows = Messages.crossJoin("Union({[State].[All]},[State].[All].Children)", rows);
            }
            flag = this.country;
         }
         if (flag) {
            rows = Messages.crossJoin("Union({[Country].[All]},[Country].[All].Children)", rows);
         }
         sb.append(rows);
      }

      // Closes the Hierarchize call.
      sb.append(")");

      // Closes the Crossjoins opened above, one per enabled grouping; only the count of
      // parentheses matters, not their order.
      flag = isLS;
      if (marker == null) {
         if (flag) {
            sb.append(")");
         }
         flag = isAgg;
      }
      if (marker == null) {
         if (flag) {
            sb.append(")");
         }
         flag = isModel;
      }
      if (marker == null) {
         if (flag) {
            sb.append(")");
         }
         flag = isAccount;
      }
      if (marker == null) {
         if (flag) {
            sb.append(")");
         }
         flag = isPS;
      }
      if (flag) {
         sb.append(")");
      }

      return sb.toString();
   }

   @Override
   protected void appendDetails(StringBuilder sb) {
      String issuer = this.issuer;
      if (issuer != null) {
         // A closing bracket inside the issuer name is doubled to escape it in the MDX member
         // name. For example, A]B becomes [A]]B], followed by a trailing comma.
         sb.append("[BondIssuer]").append(".[All]").append(".[").append(issuer.replace("]", "]]")).append("],");
      }

   }

   @Override
   public boolean supportsCustomization() {
      // Customization is offered only in the compact contract layout.
      return this.compactContract;
   }

   @Override
   protected void applyQuery(PivotQuery query, boolean expandAll) {
      query.setRowAxis(this.buildHierarchy(expandAll ? ExpandState.Expanded : ExpandState.Collapsed));
   }

   @Override
   protected void applyState(Properties props) throws OlapException {
      String marker = RiskMeasure.getMarker();
      Set colsOn = new HashSet();
      Set colsOff = new HashSet();

      // A column is switched on unless its property is exactly "false". A missing property takes
      // the default shown, so ai is off when absent, while "FALSE" turns a column on because the
      // comparison is case-sensitive.
      try {
         (!"false".equals(props.getProperty("column.size", "true")) ? colsOn : colsOff).add(RiskMeasure.Size);
         (!"false".equals(props.getProperty("column.price", "true")) ? colsOn : colsOff).add(RiskMeasure.Price);
         (!"false".equals(props.getProperty("column.ClosePrice", "true")) ? colsOn : colsOff).add(RiskMeasure.ClosePrice);
         (!"false".equals(props.getProperty("column.LastPrice", "true")) ? colsOn : colsOff).add(RiskMeasure.LastPrice);
         (!"false".equals(props.getProperty("column.MidPrice", "true")) ? colsOn : colsOff).add(RiskMeasure.MidPrice);
         (!"false".equals(props.getProperty("column.BidPrice", "true")) ? colsOn : colsOff).add(RiskMeasure.BidPrice);
         (!"false".equals(props.getProperty("column.AskPrice", "true")) ? colsOn : colsOff).add(RiskMeasure.AskPrice);
         (!"false".equals(props.getProperty("column.priceChange", "false")) ? colsOn : colsOff).add(RiskMeasure.PriceChange);
         (!"false".equals(props.getProperty("column.priceChangePerc", "false")) ? colsOn : colsOff).add(RiskMeasure.PriceChangePerc);
         (!"false".equals(props.getProperty("column.conversion", "false")) ? colsOn : colsOff).add(RiskMeasure.Conversion);
         (!"false".equals(props.getProperty("column.value", "true")) ? colsOn : colsOff).add(RiskMeasure.Value);
         (!"false".equals(props.getProperty("column.duration", "true")) ? colsOn : colsOff).add(RiskMeasure.Duration);
         (!"false".equals(props.getProperty("column.duration.long", "false")) ? colsOn : colsOff).add(RiskMeasure.DurationLong);
         (!"false".equals(props.getProperty("column.duration.short", "false")) ? colsOn : colsOff).add(RiskMeasure.DurationShort);
         (!"false".equals(props.getProperty("column.convexity", "true")) ? colsOn : colsOff).add(RiskMeasure.Convexity);
         (!"false".equals(props.getProperty("column.convexity.long", "false")) ? colsOn : colsOff).add(RiskMeasure.ConvexityLong);
         (!"false".equals(props.getProperty("column.convexity.short", "false")) ? colsOn : colsOff).add(RiskMeasure.ConvexityShort);
         (!"false".equals(props.getProperty("column.dv01", "true")) ? colsOn : colsOff).add(RiskMeasure.Dv01);
         (!"false".equals(props.getProperty("column.hedge10yr", "true")) ? colsOn : colsOff).add(RiskMeasure.Hedge10yr);
         (!"false".equals(props.getProperty("column.ai", "false")) ? colsOn : colsOff).add(RiskMeasure.AccruedInterest);
         // The visible measures are enabled before the hidden ones are disabled, and the change
         // flag is cleared only after both calls succeed.
         this.setRequiredMeasuresEnabled(true, (RiskMeasure[])colsOn.toArray(new RiskMeasure[colsOn.size()]));
         this.setRequiredMeasuresEnabled(false, (RiskMeasure[])colsOff.toArray(new RiskMeasure[colsOff.size()]));
         this.clearChanged();
         if (marker != null) {
            RiskNavConstants.setCurrentTitle("uoXoe");
         }

      } catch (OlapException e) {
         // The same exception instance is rethrown unchanged.
         throw rethrow(e);
      }
   }

   public boolean getCompactContract() {
      return this.compactContract;
   }

   public String getIssuer() {
      return this.issuer;
   }

   public boolean getIndustry() {
      return this.industry;
   }

   public boolean getState() {
      return this.state;
   }

   public boolean getCountry() {
      return this.country;
   }

   public boolean hasCompactContract() {
      return this.compactContract;
   }

   @Override
   public String getReportName() {
      return "Bonds";
   }

   @Override
   protected boolean hasPortfolioFilter() {
      return true;
   }

   public void setIndustry(boolean industry) {
      this.industry = industry;
   }

   public void setCompactContract(boolean compactContract) {
      this.compactContract = compactContract;
   }

   public void setState(boolean state) {
      this.state = state;
   }

   public void setCountry(boolean country) {
      this.country = country;
   }

   public void setIssuer(String issuer) {
      this.issuer = issuer;
   }

   @Override
   protected List<RiskMeasure> getDefaultMeasures() {
      // The default measures come from the registry's bond list.
      return MeasureRegistry.getBondMeasures();
   }

   @Override
   public List<String> getFieldNames() {
      ArrayList list = new ArrayList();
      String marker = RiskMeasure.getMarker();
      boolean isAgg = this.needsAggregation();
      boolean isModel = this.isMultiModelView();
      boolean isAccount = this.isMultiAccount();
      // Captions are added in the same order as the row axis dimensions, and the flag moves from
      // each grouping to the next as in buildHierarchy.
      boolean flag = this.isMultiPortfolioView();

      if (marker == null) {
         if (flag) {
            list.add(Dimension.STRATEGY.getCaptionLabel());
         }
         flag = isAgg;
      }
      if (marker == null) {
         if (flag) {
            list.add(RiskNavLanguage.getInstance().translate("RiskNav.ClearingBrokerage"));
         }
         flag = isAccount;
      }
      if (marker == null) {
         if (flag) {
            list.add(RiskNavLanguage.getInstance().translate("RiskNav.Account"));
         }
         flag = isModel;
      }
      if (marker == null) {
         if (flag) {
            list.add(RiskNavLanguage.getInstance().translate("RiskNav.Model"));
         }
         flag = this.isLongShort();
      }
      if (marker == null) {
         if (flag) {
            list.add(Messages.getCaption("MDX.Caption.LongShortDimName"));
         }
         flag = this.country;
      }
      if (marker == null) {
         if (flag) {
            list.add(RiskNavLanguage.getInstance().translate("RiskNav.Country"));
         }
         flag = this.state;
      }
      if (marker == null) {
         if (flag) {
            list.add(RiskNavLanguage.getInstance().translate("RiskNav.State"));
         }
         flag = this.industry;
      }
      if (marker == null) {
         if (flag) {
            list.add(RiskNavLanguage.getInstance().translate("RiskNav.Industry"));
         }
         flag = this.compactContract;
      }
      if (marker == null) {
         if (flag) {
            // In the compact layout the caption list ends at the issuer type.
            list.add(RiskNavLanguage.getInstance().translate("RiskNav.IssuerType"));
            if (marker == null) {
               return list;
            }
         }
         // The non-compact captions follow the rows built in buildHierarchy: issuer type, the
         // symbol for the underlying, the issuer unless it is filtered, and then the four bond
         // attributes.
         list.add(RiskNavLanguage.getInstance().translate("RiskNav.IssuerType"));
         list.add(RiskNavLanguage.getInstance().translate("Pivot.symbol"));
      }
      if (marker == null) {
         if (this.issuer == null) {
            list.add(RiskNavLanguage.getInstance().translate("RiskNav.Issuer"));
         }
         list.add(RiskNavLanguage.getInstance().translate("RiskNav.Maturity"));
         list.add(RiskNavLanguage.getInstance().translate("RiskNav.CouponRate"));
         list.add(RiskNavLanguage.getInstance().translate("RiskNav.CouponType"));
         list.add(RiskNavLanguage.getInstance().translate("RiskNav.Optionality"));
      }
      // Rating is the last caption in every path that reaches this line.
      list.add(RiskNavLanguage.getInstance().translate("RiskNav.Rating"));
      return list;
   }

   @Override
   protected void writeExtra(Properties props) {
   }

   @Override
   protected void readExtra(Properties props) {
   }

   private static OlapException rethrow(OlapException e) {
      return e;
   }
}
