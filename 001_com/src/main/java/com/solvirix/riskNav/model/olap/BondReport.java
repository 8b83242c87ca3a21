/*
 * Builds the query strings for a pivot report over bond positions. getBaseQuery assembles the
 * column set of measures, getRowsQuery and applyExpandState both build the row axis through
 * buildHierarchy, and appendQueryParts adds an issuer slice member. The grouping flags come from
 * the profile items at construction and can be changed later through setters. buildHierarchy and
 * getRowFields both read these flags and the issuer, so the row levels and their captions follow
 * the same settings. Most query methods branch on whether RiskMeasure.getConstants() returns null,
 * which gives two different layouts. loadQuery turns column.* properties into the sets of required
 * and hidden measures.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * Report over bond positions.
 */
public class BondReport extends Report {
	
	/**
	 * Each grouping flag adds a Country, State or BondIndustry level to the rows built by
	 * buildHierarchy and a caption in getRowFields. The constructor overwrites these defaults from
	 * the profile items.
	 */
	private boolean groupByIndustry = false;
	private boolean groupByState = false;
	private boolean groupByCountry = false;
	
	/**
	 * The constructor replaces this initial true, so a profile without COMPACT_CONTRACT ends up
	 * false. When it is set and constants exist, the rows use the BondContract hierarchies instead
	 * of the maturity, coupon, optionality and rating crossjoin.
	 */
	private boolean compactContract = true;
	
	/**
	 * Null means no issuer is fixed. When set, appendQueryParts adds the member
	 * [BondIssuer].[All].[issuer], buildHierarchy leaves out the BondIssuer children level, and
	 * getRowFields leaves out the Issuer caption.
	 */
	private String issuer = null;
	
	protected BondReport(ReportId reportId, 
			TraderPersonality personality, 
			Set<? extends ReportColumnOption> profileItems) {
		super(TabCategory.Bond, reportId, profileItems);
		
		// Each flag is true exactly when its dimension is among the profile items;
		// applyPersonality runs only after all four have been read.
		groupByIndustry = profileItems.contains(Dimension.INDUSTRY);		
		compactContract = profileItems.contains(Dimension.COMPACT_CONTRACT);		
		groupByState = profileItems.contains(Dimension.MUNI_STATE);				
		groupByCountry = profileItems.contains(Dimension.COUNTRY);		
		
		applyPersonality(personality, profileItems);				
	}

	@Override
	protected PivotQuery2 getBaseQuery() {
		// Produces a braced, comma-separated measure list. ConId always comes first.
		// CanDrillThroughHack follows only when constants exist and suppressRefresh is set, then
		// whatever appendMeasureFilters adds. Each entry ends with a comma, and ConId guarantees
		// at least one, so trimming the last character always removes a comma. Example: with no
		// further measures the result is {[Measures].[ConId]}.
		final RiskNavConstants[] cids = RiskMeasure.getConstants();
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("[Measures].[ConId]");
		sb.append(",");
		if (cids != null && suppressRefresh) {
			sb.append("[Measures].[CanDrillThroughHack]");
			sb.append(",");
		}
		appendMeasureFilters(sb);	
		// remove trailing comma
		sb.setLength(sb.length() - 1);
		sb.append("}");

		PivotQuery2 query = new PivotQuery2();
		query.setColumns(sb.toString());
		query.setNonEmpty(false);
		return query;
	}
	
	@Override
	protected void appendMeasure(StringBuilder sb, RiskMeasure riskMeasure) {
		// Every branch appends entries that each end with a comma; getBaseQuery relies on this
		// when it trims the last character.
		final RiskNavConstants[] cids = RiskMeasure.getConstants();
		
		// With constants present, each measure adds only its own columns; measures outside the
		// listed cases add their basic measure.
		if (cids != null) {
			switch (riskMeasure) {
			case Enabled:
				sb.append("[Measures].[Enabled]").append(",");
				return;
			case Size:
				sb.append("[Measures].[NotionalValue]").append(",");
				sb.append("[Measures].[Size]").append(",");
				return;
			case Trades:
				sb.append("[Measures].[Trade]").append(",");
				return;
			case Position:
			case Cost:
			case PercentCost:
			case Unrealized:
			case Realized:
			case Dividend:
			case TotalPnL:
			case HedgedRealized:
			case Market:
			case AverageLtd:
			case AverageCost:
			case YearlyDividendRate:
			case ProjectedDividendRate:
			case NextExDividendDate:
			case NextExDividend:
			// These measures contribute all of their column measures, which may be several
			// entries, rather than one basic measure.
			case YearlyDividendEstimate: {
				for (String columnMeasure : riskMeasure.getColumnMeasures(suppressRefresh)) {
					sb.append(columnMeasure).append(",");
				}
				return;
			}		
			// This group appends exactly what the default branch appends.
			case PoRO:
			case Volatility:
			case Settled:
			case Unsettled:
			case UnexerciseMargin:
			case COB:
			case OvernightFinancing:
			case Financing:
			case CommissionFees:
			case ProfitAndLoss:
			case Risk:
			case MarketImpact: {
				sb.append(riskMeasure.getBasicOlapMeasure(suppressRefresh)).append(",");
				return;
			}
			default:
				sb.append(riskMeasure.getBasicOlapMeasure(suppressRefresh)).append(",");
				return;		
			}
		}
		
		// without constants every measure column is appended up to the first column measure
		sb.append("[Measures].[NotionalValue]").append(",");
		sb.append("[Measures].[Size]").append(",");
		sb.append("[Measures].[Trade]").append(",");
		// Only the first column measure is used, and the basic measure only when there are none.
		// Example: a measure whose column measures are {A, B} yields NotionalValue, Size, Trade,
		// A.
		final String[] columnMeasures = riskMeasure.getColumnMeasures(suppressRefresh);
		if (columnMeasures.length > 0) {
			sb.append(columnMeasures[0]).append(",");
			return;
		}
		sb.append(riskMeasure.getBasicOlapMeasure(suppressRefresh)).append(",");
	}
	
	@Override
	protected String getRowsQuery() {
		return buildHierarchy(ExpandState.Default);
	}

	/**
	 * Builds the row set as one string. It opens Hierarchize, opens nested Crossjoins for the
	 * enabled breakdown flags, appends the contract part for the chosen layout and expand state,
	 * then appends the closing parentheses.
	 */
	private String buildHierarchy(ExpandState expanded) {

		final StringBuilder sbui = new StringBuilder();

		sbui.append("Hierarchize(");
		
		final boolean bundle = clearingFlag();
		final boolean folder = modelFlag();
		final RiskNavConstants[] cids = RiskMeasure.getConstants();
		final boolean book = accountFlag();
		final boolean longShort = longShortFlag();
		final boolean strategy = strategyFlag();
		
		// Each enabled flag opens a Crossjoin of its All member with everything after it, nested
		// in the order strategy, clearing, account, model, long/short. This is the same order in
		// which getRowFields lists their captions.
		if (cids != null) {
			if (strategy) {
				sbui.append("Crossjoin({").append(Dimension.STRATEGY.getAllLevel()).append("},");
			}
			if (bundle) {
				sbui.append("Crossjoin({").append("[Clearing].[All]").append("},");
			}
			if (book) {
				sbui.append("Crossjoin({").append("[Account].[All]").append("},");
			}
			if (folder) {
				sbui.append("Crossjoin({").append("[Model].[All]").append("},");
			}		
			if (longShort) {
				sbui.append("Crossjoin({").append("[LongShort].[All]").append("},");
			}		
		}
		
		// without constants the strategy flag selects the contract layout
		final boolean compact = cids != null ? compactContract : strategy;
		if (compact) {
			String typeDimAndFilter = issuer;
			// With constants, the issuer string is replaced by a literal set. It is only the
			// BondContract All member when no issuer is fixed and the state is not Expanded;
			// otherwise it is descendants down to depth 2. Without constants it keeps the issuer
			// value, which may be null.
			if (cids != null) {
				typeDimAndFilter = issuer == null && expanded != ExpandState.Expanded
						? "{[BondContract].[All]}"
								: "Descendants([BondContract].[All],2,SELF_AND_BEFORE)";
			}

			// The Union pairs a total row, with every enabled group at its All member, with the
			// per-member crossjoin. Example: with only groupByCountry, Country All × BondContract
			// All is followed by Country children × the contract filter. Disabled groups are
			// passed as null entries.
			if (cids != null && (groupByIndustry || groupByState || groupByCountry)) {
				sbui.append("Union(");
				sbui.append(Messages.crossjoinAll(new String[] {
						groupByCountry ? "{[Country].[All]}" : null,
								groupByState ? "{[State].[All]}" : null,
										groupByIndustry ? "{[BondIndustry].[All]}" : null,
												"{[BondContract].[All]}"})
						);
				sbui.append(",");
				sbui.append(Messages.crossjoinAll(new String[] {
						groupByCountry ? "[Country].[All].Children" : null,
								groupByState ? "[State].[All].Children" : null,
										groupByIndustry ? "[BondIndustry].[All].Children" : null,
												typeDimAndFilter})
						);
				sbui.append(")");
			} else {
				if (cids == null) {
					sbui.append(Messages.crossjoinAll(new String[] {
							groupByCountry ? "{[Country].[All]}" : null,
									groupByState ? "[State].[All].Children" : null,
											groupByIndustry ? "[BondIndustry].[All].Children" : null,
													typeDimAndFilter})
							);
					sbui.append(")");
				}

				// With constants, each expand state appends one set: Expanded gives depth 3,
				// Collapsed gives All plus its children, and Default gives depth 2. Without
				// constants the cases fall through, so Expanded appends all three expressions,
				// Collapsed the last two and Default one, and the check below then appends the
				// depth-3 set as well.
				if (issuer == null) {
					switch (expanded) {
					case Expanded:
						sbui.append("Descendants([BondContractWithType].[All],3,SELF_AND_BEFORE)");
						if (cids != null) {
							break;
						}
						//$FALL-THROUGH$
					case Collapsed:
						sbui.append("Union({[BondContractWithType].[All]},[BondContractWithType].[All].Children)");
						if (cids != null) {
							break;
						}
						//$FALL-THROUGH$
					case Default:
						sbui.append("Descendants([BondContractWithType].[All],2,SELF_AND_BEFORE)");	
						break;
					default:
						break;
					}
					if (cids == null) {
						sbui.append("Descendants([BondContractWithType].[All],3,SELF_AND_BEFORE)");	
					}
				} else {
					// With a fixed issuer the depth is 3 whatever the expand state.
					sbui.append("Descendants([BondContractWithType].[All],3,SELF_AND_BEFORE)");
				}
			}
		}
		
		if (cids == null || !compact) {
			// The contract part nests Maturity, Coupon Rate, Coupon Type, Optionality and Rating
			// children, with Maturity outermost.
			String contractPart = Messages.crossjoin("[Maturity].[All].Children",
					Messages.crossjoin("[Coupon Rate].[All].Children",
					Messages.crossjoin("[Coupon Type].[All].Children",
					Messages.crossjoin("[Optionality].[All].Children", "[Rating].[All].Children"))));
			// The body starts as the issuer value. Without constants, only the country wrap below
			// is applied to it.
			String contractAndGroup = issuer;
			if (cids != null) {
				if (issuer == null) {
					// BondIssuer children are added only while no issuer is fixed, because a fixed
					// issuer is already sliced in by appendQueryParts.
					contractPart = Messages.crossjoin("[BondIssuer].[All].Children", contractPart);
				}
				contractAndGroup = Messages.crossjoin("[IssuerType].[All].Children",
						Messages.crossjoin("[BondUnderlying].[All].Children", contractPart));
				if (groupByIndustry) {
					// Wrapping with Union of All and its children gives each industry, and each
					// state below, a subtotal row as well as its member rows.
					contractAndGroup = Messages.crossjoin("Union({[BondIndustry].[All]},[BondIndustry].[All].Children)", contractAndGroup);
				}
				if (groupByState) {
					contractAndGroup = Messages.crossjoin("Union({[State].[All]},[State].[All].Children)", contractAndGroup);
				}
			}
			// The country wrap is applied last, so with constants the outer levels run Country,
			// State, Industry, the same order as their captions in getRowFields. Without constants
			// this wrap depends on the industry flag instead.
			if (cids != null ? groupByCountry : groupByIndustry) {
				contractAndGroup = Messages.crossjoin("Union({[Country].[All]},[Country].[All].Children)", contractAndGroup);
			}
			sbui.append(contractAndGroup);			
		}
		
		sbui.append(")");	// closes Hierarchize
		
		// Each Crossjoin opened for a flag gets one closing parenthesis. The flags must be tested
		// the same way here as where the Crossjoins were opened.
		if (cids != null) {
			if (longShort) 
				sbui.append(")");
			if (bundle) 
				sbui.append(")");
			if (folder) 
				sbui.append(")");
			if (book) 
				sbui.append(")");
			if (strategy) 
				sbui.append(")");
		} else if (longShort) {
			sbui.append(")");
		}
		
		final String string = sbui.toString();
		return string;
	}

	@Override
	protected void appendQueryParts(StringBuilder queryStringBuilder) {
		if (issuer != null) {
			// Example: an issuer of ABC appends [BondIssuer].[All].[ABC], with a trailing comma.
			queryStringBuilder.append("[BondIssuer]").append(".[All]").append(".[").append(issuer).append("],");
		}
	}
	
	@Override
	public boolean isCustomized() {
		return compactContract;
	}

	@Override
	protected void applyExpandState(PivotQuery2 q, boolean expanded) {
		// Rebuilds the rows from scratch for Expanded or Collapsed; the Default state is reached
		// only through getRowsQuery.
		q.setRows(buildHierarchy(expanded ? ExpandState.Expanded : ExpandState.Collapsed));		
	}

	@Override
	protected void loadQuery(Properties props) throws ReportException {
		// Each column.* property puts one measure into either the required set or the hidden set.
		// Only the exact string false hides a measure, so values such as FALSE or no count as
		// shown.
		Set<RiskMeasure> requiredMeasures = new HashSet<RiskMeasure>();
		
		final RiskNavConstants[] cids;
		cids = RiskMeasure.getConstants();
		
		Set<RiskMeasure> hiddenMeasures = new HashSet<RiskMeasure>();
		
		// A missing property uses the second argument. Example: no column.size gives true, so Size
		// is required; no column.priceChange gives false, so PriceChange is hidden.
		if ("false".equals(props.getProperty("column.size", "true"))) {
			hiddenMeasures.add(RiskMeasure.Size);
		} else {
			requiredMeasures.add(RiskMeasure.Size);
		}

		if ("false".equals(props.getProperty("column.price", "true"))) {
			hiddenMeasures.add(RiskMeasure.Price);
		} else {
			requiredMeasures.add(RiskMeasure.Price);
		}

		if ("false".equals(props.getProperty("column.priceChange", "false"))) {
			hiddenMeasures.add(RiskMeasure.PriceChange);
		} else {
			requiredMeasures.add(RiskMeasure.PriceChange);
		}

		if ("false".equals(props.getProperty("column.priceChangePerc", "false"))) {
			hiddenMeasures.add(RiskMeasure.PriceChangePerc);
		} else {
			requiredMeasures.add(RiskMeasure.PriceChangePerc);
		}

		if ("false".equals(props.getProperty("column.conversion", "false"))) {
			hiddenMeasures.add(RiskMeasure.Conversion);
		} else {
			requiredMeasures.add(RiskMeasure.Conversion);
		}
		
		if ("false".equals(props.getProperty("column.value", "true"))) {
			hiddenMeasures.add(RiskMeasure.Value);
		} else {
			requiredMeasures.add(RiskMeasure.Value);
		}
		
		if ("false".equals(props.getProperty("column.duration", "true"))) {
			hiddenMeasures.add(RiskMeasure.Duration);
		} else {
			requiredMeasures.add(RiskMeasure.Duration);
		}

		if ("false".equals(props.getProperty("column.duration.long", "false"))) {
			hiddenMeasures.add(RiskMeasure.DurationLong);
		} else {
			requiredMeasures.add(RiskMeasure.DurationLong);
		}

		if ("false".equals(props.getProperty("column.duration.short", "false"))) {
			hiddenMeasures.add(RiskMeasure.DurationShort);
		} else {
			requiredMeasures.add(RiskMeasure.DurationShort);
		}

		if ("false".equals(props.getProperty("column.convexity", "true"))) {
			hiddenMeasures.add(RiskMeasure.Convexity);
		} else {
			requiredMeasures.add(RiskMeasure.Convexity);
		}

		if ("false".equals(props.getProperty("column.convexity.long", "false"))) {
			hiddenMeasures.add(RiskMeasure.ConvexityLong);
		} else {
			requiredMeasures.add(RiskMeasure.ConvexityLong);
		}

		if ("false".equals(props.getProperty("column.convexity.short", "false"))) {
			hiddenMeasures.add(RiskMeasure.ConvexityShort);
		} else {
			requiredMeasures.add(RiskMeasure.ConvexityShort);
		}
		
		if ("false".equals(props.getProperty("column.dv01", "true"))) {
			hiddenMeasures.add(RiskMeasure.Dv01);
		} else {
			requiredMeasures.add(RiskMeasure.Dv01);
		}
		
		if ("false".equals(props.getProperty("column.hedge10yr", "true"))) {
			hiddenMeasures.add(RiskMeasure.Hedge10yr);
		} else {
			requiredMeasures.add(RiskMeasure.Hedge10yr);
		}	
		
		if ("false".equals(props.getProperty("column.ai", "false"))) {
			hiddenMeasures.add(RiskMeasure.AccruedInterest);
		} else {
			requiredMeasures.add(RiskMeasure.AccruedInterest);
		}	
		
		// Both measure sets are passed on before clearDirty runs.
		setRequiredMeasures(true, requiredMeasures.toArray(new RiskMeasure[requiredMeasures.size()]));
		setRequiredMeasures(false, hiddenMeasures.toArray(new RiskMeasure[hiddenMeasures.size()]));		
		clearDirty();
		if (cids == null) {
			final int[] measureListOrder = new int[1];
			RiskNavConstants.setSharedIntArray(measureListOrder);
		}
	}

	@Override
	protected void writeExtra(Properties props) {
		// NOP
	}

	@Override
	protected void loadExtra(Properties props) {
		// NOP
	}

	/**
	 * @return the compactContract
	 */
	public boolean isCompactContract() {
		return compactContract;
	}

	/**
	 * @return the issuer
	 */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * @return the groupByIndustry
	 */
	public boolean isGroupByIndustry() {
		return groupByIndustry;
	}

	/**
	 * @return the groupByState
	 */
	public boolean isGroupByState() {
		return groupByState;
	}

	/**
	 * @return the groupByCountry
	 */
	public boolean isGroupByCountry() {
		return groupByCountry;
	}

	/**
	 * @return the compactContract
	 */
	public boolean isCompactContractSet() {
		return compactContract;
	}

	@Override
	public String getName() {
		return "Bonds";
	}

	@Override
	protected boolean hasSlicer() {
		return true;
	}

	public void setGroupByIndustry(boolean groupByIndustry) {
		this.groupByIndustry = groupByIndustry;
	}

	public void setCompactContract(boolean compactContract) {
		this.compactContract = compactContract;		
	}

	public void setGroupByState(boolean groupByState) {
		this.groupByState = groupByState;
	}

	public void setGroupByCountry(boolean groupByCountry) {
		this.groupByCountry = groupByCountry;
	}

	public void setIssuer(String value) {
		this.issuer = value;
	}

	@Override
	protected List<RiskMeasure> getDefaultMeasures() {
		return MeasureRegistry.getBondMeasures();
	}

	@Override
	public List<String> getRowFields() {
		// Lists a localized caption for each row level, in the order buildHierarchy nests them.
		// Without constants the only caption is Rating.
		final ArrayList<String> fields = new ArrayList<String>();
				
		final RiskNavConstants[] cids = RiskMeasure.getConstants();
		final boolean clearing = clearingFlag();
		final boolean model = modelFlag();
		final boolean account = accountFlag();
		final boolean strategy = strategyFlag();
		
		if (cids != null) {
			if (strategy) 
				fields.add(Dimension.STRATEGY.getCaptionLabel());
			
			if (clearing) 
				fields.add(RiskNavLanguage.getInstance().getString("RiskNav.ClearingBrokerage"));
			
			if (account) 
				fields.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));

			if (model) 
				fields.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));

			if (longShortFlag()) 
				fields.add(Messages.getString("MDX.Caption.LongShortDimName"));
			
			if (groupByCountry)
				fields.add(RiskNavLanguage.getInstance().getString("RiskNav.Country"));
			if (groupByState)
				fields.add(RiskNavLanguage.getInstance().getString("RiskNav.State"));
			if (groupByIndustry)
				fields.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));

			// The compact layout stops after IssuerType and returns early, so it gets no Rating
			// caption.
			if (compactContract) {
				fields.add(RiskNavLanguage.getInstance().getString("RiskNav.IssuerType"));			
				return fields;
			}
			fields.add(RiskNavLanguage.getInstance().getString("RiskNav.IssuerType"));
			fields.add(RiskNavLanguage.getInstance().getString("Pivot.symbol"));			
			// The Issuer caption is left out when an issuer is fixed, in step with the BondIssuer
			// level that buildHierarchy leaves out.
			if (issuer == null)
				fields.add(RiskNavLanguage.getInstance().getString("RiskNav.Issuer"));				
			fields.add(RiskNavLanguage.getInstance().getString("RiskNav.Maturity"));
			fields.add(RiskNavLanguage.getInstance().getString("RiskNav.CouponRate"));
			fields.add(RiskNavLanguage.getInstance().getString("RiskNav.CouponType"));
			fields.add(RiskNavLanguage.getInstance().getString("RiskNav.Optionality"));
		}

		fields.add(RiskNavLanguage.getInstance().getString("RiskNav.Rating"));
		return fields;
	}
}
