/*
 * Builds the MDX row set for the structured-products tab, which the constructor fixes as the
 * category. getRowsQuery and applyToQuery pick either the flat contract set from describe or the
 * underlying set from buildUnderlyingSet; the choice follows RiskMeasure.getConstants() and
 * whether the expiry/strike filter is flat. The result may be crossjoined by crossjoinWith and is
 * passed through Messages.wrap. Unlike the plain product profile, it has no ProductType or Primary
 * levels. It adds an Industry dimension, and its attribute set also covers Issuer, MarketingName,
 * KnockOut and Rebate. getRowFields gives the captions for the row dimensions that the same flags
 * switch on.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * A StructuredProductProfile wraps the MDX logic.
 */
public class StructuredProductProfile extends Profile {

	/**
	 * Protected Constructor.
	 * 
	 * @param reportId
	 *            The report ID.
	 * @param filterItems
	 *            The filter items.
	 */
	protected StructuredProductProfile(ReportId reportId, Set<? extends ReportColumnOption> filterItems) {
		super(TabCategory.StructuredProducts, reportId, filterItems);
	}
	
	/**
	 * @return The rows query.
	 */
	@Override
	protected String getRowsQuery() {
		
		// The flat set is used only when getConstants() is non-null and the filter is flat.
		// crossjoinWith is then applied only for a non-default greek aggregation, or always when
		// getConstants() is null.
		String result;
		if (RiskMeasure.getConstants() != null) {
			if (getExpiryStrikeFilter().isFlat()) {
				result = buildDefaultMdx();
			} else {
				result = buildUnderlyingSet();
			}
		} else {
			result = buildUnderlyingSet();
		}

		if (RiskMeasure.getConstants() != null) {
			if (!getGreekAggregation().isDefault()) {
				result = crossjoinWith(result);
			}
		} else {
			result = crossjoinWith(result);
		}

		return Messages.wrap(result);
	}
	
	private String buildDefaultMdx() {
		return describe(null);
	}
				
	@Override
	protected String describe(Boolean applySecurityFilters) {
		// A null flag (from buildDefaultMdx) counts as false when getConstants() is non-null.
		final boolean applySecFilter = RiskMeasure.getConstants() != null ? (applySecurityFilters != null && applySecurityFilters) : applySecurityFilters;						
				
		boolean needClearing = needsClearing();
		boolean needModel = needsModel();
		boolean needAccount = needsAccount();
		boolean needIndustry = getExpiryStrikeFilter().hasIndustry();
		boolean needLongShort = isLongShortEnabled();
		boolean needStrategy = needsStrategy();
		
		String contracts;
		
		// With Industry shown and no contract selected, only the Contracts All member is kept,
		// because Industry children supply the breakdown; otherwise the All member and its
		// children are used.
		if (getSelection().getContract() == null) {
			if (needIndustry) {
				contracts = "{" + Dimension.CONTRACTS.getAllLevel() + "}";
			} else {
				contracts = "Union({" + Dimension.CONTRACTS.getAllLevel() + "}, " + Dimension.CONTRACTS.getAllLevel() + ".Children)";
			}
		} else {
			contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getSpecificExpiries()).toString();
		}
		
		// Only a call from applyToQuery passes a non-null flag; that call replaces the choice made
		// above. A true flag expands the contracts with -1; otherwise the Industry flag picks the
		// All member alone or the All member plus its children. A call from getRowsQuery keeps the
		// earlier choice, including any selected contract's expiries.
		if (applySecurityFilters != null) {
			if (RiskMeasure.getConstants() != null && applySecFilter) {
				contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString();
			} else {
	    		if (RiskMeasure.getConstants() != null ? needIndustry : applySecFilter) {
	    			contracts = "{" + Dimension.CONTRACTS.getAllLevel() + "}";
	    		} else {
	    			contracts = "Union({" + Dimension.CONTRACTS.getAllLevel() + "}, " + Dimension.CONTRACTS.getAllLevel() + ".Children)";
	    		}
			}
		}

		// The two-arm Union is built only when some extra dimension is needed; when getConstants()
		// is null, only the Clearing flag counts.
		if (RiskMeasure.getConstants() != null
				? (needClearing || needModel || needAccount || needIndustry || needLongShort || needStrategy)
				: needClearing) {
			StringBuilder strBuilder = new StringBuilder();
			// The total arm is a literal tuple of All members in the order Strategy, Clearing,
			// Account, Model, LongShort, Industry, Contracts. For example, with Strategy and
			// Clearing on, it reads "Union({(<Strategy All>,[Clearing].[All],<Contracts All>)},".
			strBuilder.append("Union({(");
			
			if (RiskMeasure.getConstants() != null && needStrategy) {
				strBuilder.append(Dimension.STRATEGY.getAllLevel()).append(",");
			}
			
			if (RiskMeasure.getConstants() != null && needClearing) {
				strBuilder.append("[Clearing].[All]").append(",");	
			}
			
			if (RiskMeasure.getConstants() != null && needAccount) {
				strBuilder.append("[Account].[All]").append(",");	
			}
			
			if (RiskMeasure.getConstants() != null && needModel) {
				strBuilder.append("[Model].[All]").append(",");	
			}
			
			if (RiskMeasure.getConstants() != null && needLongShort) {
				strBuilder.append("[LongShort].[All]").append(",");	
			}
			
			if (RiskMeasure.getConstants() != null) {
				if (needIndustry) {
					strBuilder.append("[Industry].[All Industries]").append(",");		
				}
				strBuilder.append(Dimension.CONTRACTS.getAllLevel());
				strBuilder.append(")},");
			}
			
			// The detail arm is built by prepending from the innermost level outward: Industry,
			// LongShort, Model, Account, Clearing, then Strategy. This leaves the same
			// outer-to-inner order as the tuple above, so both Union arms line up.
			if (RiskMeasure.getConstants() != null && needIndustry) {
				contracts = Messages.crossjoin("[Industry].[All Industries].Children", contracts);
			}
			
			if (RiskMeasure.getConstants() != null && needLongShort) {
				contracts = Messages.crossjoin("[LongShort].[All]", contracts);
			}
			
			if (RiskMeasure.getConstants() != null && needModel) {
				// With the security filter on, Model expands to its All member plus its children;
				// without it, only the All member is used.
				if (applySecFilter) {
					contracts = Messages.crossjoin(Messages.union(member("[Model].[All]"), "[Model].[All].Children"), contracts);
					if (RiskMeasure.getConstants() == null) {
						contracts = Messages.crossjoin(member("[Model].[All]"), contracts);
					}
				} else {
					contracts = Messages.crossjoin(member("[Model].[All]"), contracts);
				}
			}
			
			if (RiskMeasure.getConstants() != null && needAccount) {
				if (applySecFilter) {
					contracts = Messages.crossjoin(Messages.union(member("[Account].[All]"), "[Account].[All].Children"), contracts);
					if (RiskMeasure.getConstants() == null) {
						contracts = Messages.crossjoin(member("[Account].[All]"), contracts);
					}
				} else {
					contracts = Messages.crossjoin(member("[Account].[All]"), contracts);
				}
			}
			
			if (RiskMeasure.getConstants() != null && needClearing) {
				contracts = Messages.crossjoin(member("[Clearing].[All]"), contracts);
			}			
			
			// Strategy is prepended last so that it is the outermost level, matching its first
			// position in the tuple.
			if (needStrategy) {
				contracts = Messages.crossjoin(member(Dimension.STRATEGY.getAllLevel()), contracts);
			}
			
			strBuilder.append(contracts);
			strBuilder.append(")");
			return strBuilder.toString();						
		} else {
			return contracts;
		}
	}
	
	/**
	 * @return The underlyings set MDX string.
	 */
	private String buildUnderlyingSet() {
		StringBuilder strBuilderUnderlying = new StringBuilder();

		String attributeSet = buildAttributeSet();
		String selectedUnderlying = getSelection().getUnderlying();
		String crossJoinedWithAttributes;
		// When a selected underlying's selection is "all", only the attribute set forms the rows.
		if (RiskMeasure.getConstants() != null && selectedUnderlying != null && getSelection().getUnderlyingSelection().isAll()) {
			// only the attribute set is used
			if (attributeSet != null) {
				strBuilderUnderlying.append(attributeSet);
			}
			crossJoinedWithAttributes = strBuilderUnderlying.toString();
		} else {
			if (attributeSet != null) {
				strBuilderUnderlying.append("Crossjoin(");
			}

			boolean useForAll = false;
			// hasAllUnderlyings yields the All Underlyings member plus its children; otherwise
			// only the children are listed.
			if (getExpiryStrikeFilter().hasAllUnderlyings()) {
				strBuilderUnderlying.append("Union({");
				strBuilderUnderlying.append("[Underlying]").append(".[All Underlyings]");
				strBuilderUnderlying.append("},");
				strBuilderUnderlying.append("[Underlying]").append(".[All Underlyings]").append(".Children");
				strBuilderUnderlying.append(")");
				if (RiskMeasure.getConstants() == null) {
					useForAll = true;				
				}
			} else {
				useForAll = true;
			}

			if (useForAll) {
				strBuilderUnderlying.append("[Underlying]").append(".[All Underlyings]").append(".Children");
			}

			// When getConstants() is null, only the attribute set is passed on; the underlying
			// string is not included.
			if (RiskMeasure.getConstants() == null) {
				crossJoinedWithAttributes = attributeSet;
			} else if (attributeSet != null) {
				strBuilderUnderlying.append(",");
				strBuilderUnderlying.append(attributeSet).append(")");
				crossJoinedWithAttributes = strBuilderUnderlying.toString();
			} else {
				crossJoinedWithAttributes = strBuilderUnderlying.toString();
			}
		}

		boolean needIndustry = getExpiryStrikeFilter().hasIndustry();
		boolean needLongShort = isLongShortEnabled();
		boolean needModel = needsModel();
		boolean needAccount = needsAccount();
		boolean needClearing = needsClearing();
		boolean needStrategy = needsStrategy();
		
		// Each extra dimension is fixed at its All member, which adds a level without multiplying
		// the rows. The prepend order leaves Strategy outermost and Industry innermost.
		if (RiskMeasure.getConstants() != null && needIndustry) {
			crossJoinedWithAttributes = Messages.crossjoin(member("[Industry].[All Industries]"), crossJoinedWithAttributes);
		}
		
		if (RiskMeasure.getConstants() != null && needLongShort) {
			crossJoinedWithAttributes = Messages.crossjoin(member("[LongShort].[All]"), crossJoinedWithAttributes);
		}
		
		if (RiskMeasure.getConstants() != null && needModel) {
			crossJoinedWithAttributes = Messages.crossjoin(member("[Model].[All]"), crossJoinedWithAttributes);			
		}
		
		if (RiskMeasure.getConstants() != null && needAccount) {
			crossJoinedWithAttributes = Messages.crossjoin(member("[Account].[All]"), crossJoinedWithAttributes);	
		}
		
		if (RiskMeasure.getConstants() != null && needClearing) {
			crossJoinedWithAttributes = Messages.crossjoin(member("[Clearing].[All]"), crossJoinedWithAttributes);
		}
		
		// When getConstants() is null, the Industry flag decides whether the Strategy level is
		// added.
		if (RiskMeasure.getConstants() != null ? needStrategy : needIndustry) {
			crossJoinedWithAttributes = Messages.crossjoin(member(Dimension.STRATEGY.getAllLevel()), crossJoinedWithAttributes);	
		}		

		return crossJoinedWithAttributes;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void applyToQuery(final PivotQuery2 query, boolean applySecurityFilter) {
		
		// In the flat case, the security flag reaches describe, and crossjoinWith is applied
		// whatever the greek aggregation is.
		if (RiskMeasure.getConstants() != null) {
			query.setNonEmpty(true);
			if (getExpiryStrikeFilter().isFlat()) {
				query.setRows(describe(applySecurityFilter));
				query.setRows(Messages.wrap(crossjoinWith(query.getRows())));
				
			} else {
				query.setRows(getRowsQuery());
			}
		} else {
			query.setRows(getRowsQuery());			
		}		
	}
		
	/**
	 * @return The attributes MDX string.
	 */
	private String buildAttributeSet() {
		// A null entry stands for each attribute the filter does not request. KnockOut is
		// considered only when getConstants() is non-null. The order is Description, Issuer,
		// MarketingName, strike, KnockOut, Right, Rebate, Asset Type.
		return Messages.crossjoinAll(new String[] {
				getExpiryStrikeFilter().hasDescription() ? Dimension.DESCRIPTION.getChildren() : null,
				getExpiryStrikeFilter().hasIssuer() ? "[Issuer].[All].Children" : null,
				getExpiryStrikeFilter().hasMarketingName() ? "[MarketingName].[All].Children" : null,
				getStrikeExpression(),							
				(RiskMeasure.getConstants() != null ? (getExpiryStrikeFilter().hasKnockOut() ? "[KnockOut].[All].Children" : null) : null),		
				getExpiryStrikeFilter().hasRight() ? "[Right].[All Rights].Children" : null,
				getExpiryStrikeFilter().hasRebate() ? "[Rebate].[All].Children" : null,
				getExpiryStrikeFilter().hasAssetType() ? "[Asset Type].[All Asset Types].Children" : null});				
	}

	/**
	 * @return {@inheritDoc}
	 */
	@Override
	public List<String> getRowFields() {
		
		// When getConstants() is null, the list stays empty. Otherwise the order is Strategy,
		// Clearing, Account, Model, LongShort, Industry, Underlying, then Description, which
		// appears only in the non-flat view; there is no Product caption.
		List<String> list = new ArrayList<String>();
		
		boolean needClearing = needsClearing();
		boolean needModel = needsModel();
		boolean needAccount = needsAccount();
		
		if (RiskMeasure.getConstants() != null && needsStrategy()) {
			list.add(Dimension.STRATEGY.getCaptionLabel());
		}
		
		if (RiskMeasure.getConstants() != null && needClearing) {
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.ClearingBrokerage"));
		}
		
		if (RiskMeasure.getConstants() != null && needAccount) {
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.Account"));
		}
		
		if (RiskMeasure.getConstants() != null && needModel) {
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.Model"));
		}
		
		if (RiskMeasure.getConstants() != null && isLongShortEnabled()) {
			list.add(Messages.getMessage("MDX.Caption.LongShortDimName"));
		}
		
		if (RiskMeasure.getConstants() != null && getExpiryStrikeFilter().hasIndustry()) {
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.Industry"));
		}
		
		if (RiskMeasure.getConstants() != null) {
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.Underlying"));
		}
		
		if (RiskMeasure.getConstants() != null && !getExpiryStrikeFilter().isFlat() && getExpiryStrikeFilter().hasDescription()) {
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.Description"));
		}

		return list;
	}
}
