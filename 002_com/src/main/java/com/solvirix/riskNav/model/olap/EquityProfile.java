/*
 * Builds the MDX row axis for the equity risk tab. Depending on slicer state, position filters and
 * greek settings, it returns the slicer's own MDX, a contract set from formatFilter or an
 * underlying set from buildUnderlyingSet. The contract and underlying sets are nested inside
 * crossjoins over whichever of the strategy, clearing, account, model, long/short, country and
 * industry hierarchies are enabled. applyQuery and getRowSpec pick the path; appendAllLevels and
 * applyAllMembers write the two halves of one Union and must nest hierarchies in the same order.
 * Every method rereads RiskMeasure.getControlFlag(), and a non-null flag bypasses most hierarchy
 * checks.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ji18n.RiskNavLanguage;

public class EquityProfile extends Profile {

	/**
	 * Fixes the tab category to Equity; the report id and column options go straight to Profile.
	 */
	protected EquityProfile(ReportId reportId, Set<? extends ReportColumnOption> columnOptions){
		super(TabCategory.Equity, reportId, columnOptions);
	}

	/**
	 * Chooses rows in priority order: control flag set, then no slicer (contracts or underlyings,
	 * plus expiry unless hidden), then a slicer with an underlying selection, then no greek
	 * aggregation, else the slicer crossjoin.
	 */
	@Override
	protected String getRowSpec() {	
		String flag = RiskMeasure.getControlFlag();
		if (flag != null) {
			return getSlicer().buildCrossjoinMdx();
		}
		if (!hasSlicer()) {
			// With contracts shown, rows start from formatFilter with no cache hint; otherwise
			// they start from the underlying set.
			String set = getPositionFilters().showContracts() ? defaultMdxSet() : buildUnderlyingSet();
			if (!getGreekSettings().isExpiryHidden()) {
				set = crossjoinExpiry(set);
			}
			return Messages.wrapRows(set);
		}
		if (getSliceFilters().getUnderlyingSelection() != null) {
			return getSlicer().buildAxisMdx();
		}
		else if (usesNoGreekAggregation()) {
			return getSlicer().buildHierarchy();
		}
		return getSlicer().buildCrossjoinMdx();
	}

	private String defaultMdxSet() {
		return formatFilter(null);
	}

	/**
	 * cached carries includeGreeks from applyQuery, or null from defaultMdxSet; when it is
	 * non-null it overrides the contract set chosen from the contract selection.
	 */
	@Override
	protected String formatFilter(Boolean cached) {
		String flag = RiskMeasure.getControlFlag();
		boolean fill = flag != null || cached != null ? cached.booleanValue() : false;
		
		boolean underlyingHierarchyNeeded = needsClearingHierarchy();
		boolean modelHierarchyNeeded = needsModelHierarchy();
		boolean accountHierarchyNeeded = needsAccountHierarchy();
		boolean industryHierarchyNeeded = getPositionFilters().showIndustry();
		boolean countryHierarchyNeeded = getPositionFilters().showCountry();
		boolean longShortHierarchyNeeded = needsLongShortHierarchy();
		boolean strategyHeierarchyNeeded = needsStrategyHierarchy();

		// with the control flag set, only the first value of each check counts
		boolean inUse = flag == null
				? (industryHierarchyNeeded) || (countryHierarchyNeeded) || (longShortHierarchyNeeded)
				: industryHierarchyNeeded;

		String set = "";

		// Without a contract selection, the All contract plus its children is shown, unless an
		// industry, country or long/short level already breaks the rows down, in which case only
		// the All contract is kept.
		if (getSliceFilters().getContractSelection() == null) {
			if (!inUse) {
				set = "Union({" + Dimension.CONTRACTS.getAllLevel() + "}, " + Dimension.CONTRACTS.getAllLevel()
						+ ".Children)";
			} else {
				set = "{" + Dimension.CONTRACTS.getAllLevel() + "}";
			}
		} else {
			// A contract selection expands the All contract to getContractDepth levels.
			set = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getContractDepth()).toString();
		}
		// Example: flag null, cached FALSE and industry shown give fill false and inUse true, so
		// the set becomes just the All contract; cached TRUE instead expands with depth -1.
		if (cached != null) {
			if (flag == null && fill) {
				set = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString();
			} else if (flag == null ? !inUse : !fill) {
				set = "Union({" + Dimension.CONTRACTS.getAllLevel() + "}, " + Dimension.CONTRACTS.getAllLevel()
						+ ".Children)";
			} else {
				set = "{" + Dimension.CONTRACTS.getAllLevel() + "}";
			}
		}

		boolean hierarchyNeeded = flag == null
				? (underlyingHierarchyNeeded) || (modelHierarchyNeeded) || (accountHierarchyNeeded) ||
						((industryHierarchyNeeded) || (countryHierarchyNeeded) || (longShortHierarchyNeeded) || (strategyHeierarchyNeeded))
				: underlyingHierarchyNeeded;
		// The result is Union(tuple of All members, crossjoined detail set), so the first row is
		// the grand total over all enabled hierarchies; the final ')' closes that Union.
		if (hierarchyNeeded) {
			StringBuilder exp = new StringBuilder();
			appendAllLevels(underlyingHierarchyNeeded, modelHierarchyNeeded, accountHierarchyNeeded,
					longShortHierarchyNeeded, industryHierarchyNeeded, countryHierarchyNeeded, strategyHeierarchyNeeded,
					exp);

			exp.append(applyAllMembers(fill, underlyingHierarchyNeeded, modelHierarchyNeeded, accountHierarchyNeeded,
					longShortHierarchyNeeded, industryHierarchyNeeded, countryHierarchyNeeded, strategyHeierarchyNeeded, set));

			exp.append(")");
			return exp.toString();
		}
		return set;
	}

	/**
	 * Writes the opening of the Union and one tuple of All members, one per enabled hierarchy,
	 * ending with the All contract. The slot order (strategy, clearing, account, model,
	 * long/short, country, industry, contracts) matches the nesting built by applyAllMembers, so
	 * both Union arguments carry the same hierarchies in the same order.
	 */
	private void appendAllLevels(boolean showUnderlyings, boolean showModel, boolean showAccount,
			boolean showLongShort, boolean showIndustry, boolean showCountry, boolean showStrategy,
			StringBuilder exp) {
		String flag = RiskMeasure.getControlFlag();
		exp.append("Union({(");
		if (flag == null) {
			if (showStrategy) {
				exp.append(Dimension.STRATEGY.getAllLevel()).append(",");
			}
			if (showUnderlyings) {
				exp.append("[Clearing].[All]").append(",");
			}
			if (showAccount) {
				exp.append("[Account].[All]").append(",");
			}
			if (showModel) {
				exp.append("[Model].[All]").append(",");
			}
			if (showLongShort) {
				exp.append("[LongShort].[All]").append(",");
			}
			if (showCountry) {
				exp.append("[Country].[All Countries]").append(",");
			}
		}
		// with the control flag set, the strategy value decides this last level
		if (flag == null ? showIndustry : showStrategy) {
			exp.append("[Industry].[All Industries]").append(",");
		}
		exp.append(Dimension.CONTRACTS.getAllLevel());
		exp.append(")},");
	}
	
	
	/**
	 * Wraps set in crossjoins from the inside out, so industry ends up innermost and strategy
	 * outermost, mirroring the tuple order in appendAllLevels.
	 */
	private String applyAllMembers(boolean fill, boolean showUnderlyings, boolean showModel, boolean showAccount,
			boolean showLongShort, boolean showIndustry, boolean showCountry, boolean showStrategy, String set) {
		String flag = RiskMeasure.getControlFlag();
		String str = set;
		if (flag == null) {
			if (showIndustry) {
				str = Messages.crossjoin("[Industry].[All Industries].Children", str);
			}
			if (showCountry) {
				str =Messages.crossjoin("[Country].[All Countries].Children", str);
			}
			if (showLongShort) {
				str =Messages.crossjoin(memberSet("[LongShort].[All]"), str);
			}
			// When fill is true, model and account rows show their All member plus each child;
			// otherwise they show only the All member, which keeps them as totals.
			if (showModel)
				if (fill) {
					str = Messages.crossjoin(Messages.union(memberSet("[Model].[All]"), "[Model].[All].Children"), str);
				} else {
					str = Messages.crossjoin(memberSet("[Model].[All]"), str);
				}
			if (showAccount)
				if (fill) {
					str = Messages.crossjoin(Messages.union(memberSet("[Account].[All]"), "[Account].[All].Children"), str);
				} else {
					str =Messages.crossjoin(memberSet("[Account].[All]"), str);
				}
			if (showUnderlyings) {
				str =Messages.crossjoin(memberSet("[Clearing].[All]"), str);
			}
		}
		// with the control flag set, the industry value decides this last level
		if (flag == null ? showStrategy : showIndustry) {
			str =Messages.crossjoin(memberSet(Dimension.STRATEGY.getAllLevel()), str);
		}

		return str;
	}


	/**
	 * Builds rows for the underlying view: underlying children (with the All total first when
	 * showUnderlyingTotal is on) crossjoined with the attribute set, then wrapped in the enabled
	 * hierarchies in the same outer-to-inner order as applyAllMembers.
	 */
	private String buildUnderlyingSet() {
		StringBuilder exp = new StringBuilder();
		String flag = RiskMeasure.getControlFlag();
		String attrSet = buildAttributeSet();
		String info = getSliceFilters().getUnderlyingSelection();
		String attributes;
		// With the control flag set, the attribute set is used as it is and the hierarchy wrapping
		// below is skipped.
		if (flag != null) {
			attributes = attrSet;
		} else if ((info != null) && (getSliceFilters().getUnderlyingMember().isAll())) {
			// a single selected underlying: only the attribute breakdown is shown
			if (attrSet != null)
				exp.append(attrSet);
			attributes = exp.toString();
		} else {
			if (attrSet != null)
				exp.append("Crossjoin(");

			if (getPositionFilters().showUnderlyingTotal()) {
				exp.append("Union({");
				exp.append("[Underlying]").append(".[All Underlyings]");
				exp.append("},");
				exp.append("[Underlying]").append(".[All Underlyings]").append(".Children");
				exp.append(")");
			} else {
				exp.append("[Underlying]").append(".[All Underlyings]").append(".Children");
			}
			if (attrSet != null) {
				exp.append(",");
				exp.append(attrSet);
				exp.append(")");
			}
			attributes = exp.toString();
		}
		
		// needed first holds the country setting; only the flag-null path reassigns it for the
		// strategy check, so with the flag set the country setting decides whether the strategy
		// level is added.
		boolean needed = getPositionFilters().showCountry();
		if (flag == null) {
			if (getPositionFilters().showIndustry())
				attributes = Messages.crossjoin(memberSet("[Industry].[All Industries]"), attributes);
			if (needed)
				attributes =Messages.crossjoin(memberSet("[Country].[All Countries]"), attributes);
			if (needsLongShortHierarchy()) {
				attributes =Messages.crossjoin(memberSet("[LongShort].[All]"), attributes);
			}
			if (needsModelHierarchy()) {
				attributes =Messages.crossjoin(memberSet("[Model].[All]"), attributes);
			}
			if (needsAccountHierarchy()) {
				attributes =Messages.crossjoin(memberSet("[Account].[All]"), attributes);
			}
			if (needsClearingHierarchy()) {
				attributes =Messages.crossjoin(memberSet("[Clearing].[All]"), attributes);
			}
			needed = needsStrategyHierarchy();
		}
		if (needed) {
			attributes =Messages.crossjoin(memberSet(Dimension.STRATEGY.getAllLevel()), attributes);
		}
		return attributes;
	}

	@Override
	protected void applyQuery(PivotQuery query, boolean includeGreeks) {
		String flag = RiskMeasure.getControlFlag();
		query.setNonEmpty(true);
		boolean useFilter = hasSlicer();
		if (flag == null) {
			if (useFilter) {
				if (includeGreeks) {
					query.setRows(getSlicer().buildAxisMdx());
					return;
				}
				query.setRows(getSlicer().buildCrossjoinMdx());
				return;
			}
			useFilter = getPositionFilters().showContracts();
		}
		if (useFilter) {
			query.setRows(formatFilter(Boolean.valueOf(includeGreeks)));
			// Reads back the rows just set and adds the expiry crossjoin; unlike getRowSpec, this
			// path does not consult isExpiryHidden. With the flag set, execution continues and
			// getRowSpec replaces these rows.
			query.setRows(Messages.wrapRows(crossjoinExpiry(query.getRows())));
			if (flag == null) {
				return;
			}
		}
		query.setRows(getRowSpec());
	}

	/**
	 * Nests crossjoins of the description children, the strike filter, the right children and the
	 * asset type children; each option that is off passes null in its place.
	 */
	private String buildAttributeSet() {
		return Messages.crossjoin(getPositionFilters().showDescription() ? Dimension.DESCRIPTION.getChildren() : null,
				Messages.crossjoin(getStrikeFilter(), Messages.crossjoin(getPositionFilters().showRight() ? "[Right].[All Rights].Children" : null,
						getPositionFilters().showAssetType() ? "[Asset Type].[All Asset Types].Children" : null)));
	}

	/**
	 * Caption order follows the row nesting of buildUnderlyingSet: strategy, clearing, account,
	 * model, long/short, country, industry and underlying, then description when contracts are
	 * hidden. With the control flag set, no branch adds anything, so the list is empty.
	 */
	@Override
	public List<String> getFieldNames() {
		List<String> fields = new ArrayList<String>();
		String flag = RiskMeasure.getControlFlag();

		boolean underlyingHierarchyNeeded = needsClearingHierarchy();
		boolean modelHierarchyNeeded = needsModelHierarchy();
		boolean accountHierarchyNeeded = needsAccountHierarchy();
		boolean strategyHeierarchyNeeded = needsStrategyHierarchy();
		boolean contractsShown = strategyHeierarchyNeeded;
		if (flag == null) {
			if (strategyHeierarchyNeeded) {
				fields.add(Dimension.STRATEGY.getCaptionLabel());
			}
			if (underlyingHierarchyNeeded) {
				fields.add(RiskNavLanguage.getInstance().translate("RiskNav.ClearingBrokerage"));
			}
			if (accountHierarchyNeeded) {
				fields.add(RiskNavLanguage.getInstance().translate("RiskNav.Account"));
			}
			if (modelHierarchyNeeded) {
				fields.add(RiskNavLanguage.getInstance().translate("RiskNav.Model"));
			}
			if (needsLongShortHierarchy()) {
				fields.add(Messages.getString("MDX.Caption.LongShortDimName"));
			}
			if (getPositionFilters().showCountry()) {
				fields.add(Messages.getString("Country"));
			}
			if (getPositionFilters().showIndustry()) {
				fields.add(RiskNavLanguage.getInstance().translate("RiskNav.Industry"));
			}
			fields.add(RiskNavLanguage.getInstance().translate("RiskNav.Underlying"));
			contractsShown = getPositionFilters().showContracts();
		}
		if (!contractsShown) {
			boolean addDescription = getPositionFilters().showDescription();
			if (flag == null && addDescription) {
				fields.add(RiskNavLanguage.getInstance().translate("RiskNav.Description"));
			}
		}
		return fields;
	}
}
