/*
 * Builds the MDX row set for product reports and applies it to a PivotQuery2. getRowsQuery and
 * applyToQuery choose between a flat contract set from describe and an underlying-based set from
 * buildUnderlyingSet. The choice depends on whether RiskMeasure.getConstants() is non-null and
 * whether the expiry/strike filter is flat. Either result may then be crossjoined by crossjoinWith
 * and passed through Messages.wrap. The productType field is shared state: when it is null, both
 * row builders split rows by [ProductType].[All].Children; when it is set, appendQueryParts adds
 * that single product type member instead. getRowFields gives the captions for the row dimensions
 * that the same need* flags switch on.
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

public class ProductProfile extends Profile {

	/**
	 * Null means no single product type is fixed, so describe and buildUnderlyingSet add a
	 * ProductType level; it is changed only through setProductType.
	 */
	private String productType = null;
	
	protected ProductProfile(TabCategory category, ReportId reportId, Set<? extends ReportColumnOption> filterItems) {
		super(category, reportId, filterItems);
	}
	
	@Override
	protected String getRowsQuery() {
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

		// When getConstants() is non-null, crossjoinWith is applied only for a non-default greek
		// aggregation; when it is null, crossjoinWith is always applied.
		if (RiskMeasure.getConstants() != null) {
			if (!getGreekAggregation().isDefault()) {
				result = crossjoinWith(result);
			}
		} else {
			result = crossjoinWith(result);
		}

		return Messages.wrap(result);
	}
	
	@Override
	protected void appendQueryParts(StringBuilder strBuilderQuery) {
		super.appendQueryParts(strBuilderQuery);
		if (productType != null) {
			// For example, a productType of Futures appends "[ProductType].[All].[Futures]," after
			// the parts written by the superclass.
			strBuilderQuery.append("[ProductType]").append(".[All].[").append(productType).append("],");
		}
	}
	
	private String buildDefaultMdx() {
		// Passing null means that, when getConstants() is non-null, the security-filter branch is
		// not taken (see the flag below).
		return describe(null);
	}
	
	/**
	 * Builds the rows set of the flat view.
	 */
	@Override
	protected String describe(Boolean applySecurityFilters) {
		// A null flag counts as false when getConstants() is non-null; applyToQuery passes a real
		// boolean, while buildDefaultMdx passes null.
		final boolean applySecFilter = RiskMeasure.getConstants() != null ? (applySecurityFilters != null && applySecurityFilters) : applySecurityFilters;
				
		boolean needClearing = needsClearing();
		boolean needModel = needsModel();
		boolean needAccount = needsAccount();
		// The ProductType level is needed exactly when no product type is fixed on this profile.
		boolean needProductType = productType == null;
		boolean needLongShort = isLongShortEnabled();
		boolean needPrimary = isVolatilityOnly();
		boolean needStrategy = needsStrategy();
		
		String contracts;
		
		// With no security filter and no contract selected, the set is the All member plus its
		// direct children; a selected contract is expanded with getSpecificExpiries. With the
		// security filter on, or when getConstants() is null, the set is expanded with -1 instead.
		if (!applySecFilter) {
    		if (getSelection().getContract() == null) {
    			contracts = "Union({" + Dimension.CONTRACTS.getAllLevel() + "}," + Dimension.CONTRACTS.getAllLevel() + ".Children)";
    		} else {
    			contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getSpecificExpiries()).toString();
    		}
    		if (RiskMeasure.getConstants() == null) {
    			contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString();
    		}
		} else {
			contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString();
		}
				

		// Primary is prepended first and ProductType second, so ProductType ends up as the outer
		// of the two levels around the contracts.
		if (RiskMeasure.getConstants() != null && needPrimary) {
			contracts = Messages.crossjoin(member("[Primary].[All].Children"), contracts);
		}
		
		if (RiskMeasure.getConstants() != null && needProductType) {
			contracts = Messages.crossjoin("[ProductType].[All].Children", contracts);
		}
		
		// When any extra dimension is needed, the result is a Union of a grand-total arm and the
		// detailed contracts arm.
		if (RiskMeasure.getConstants() != null && (needClearing || needModel || needAccount || needLongShort || needPrimary || needStrategy)) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("Union(");
			// The grand-total arm places each needed dimension at its All member, giving the same
			// dimensionality as the detail arm; MDX Union requires this.
			String memberContracts = member(Dimension.CONTRACTS.getAllLevel());
						
			if (RiskMeasure.getConstants() == null || needPrimary) {
				// Prepending in the order Primary, ProductType, LongShort, Model, Account,
				// Clearing, Strategy leaves Strategy outermost, matching the detail arm built
				// below.
				memberContracts = Messages.crossjoin(member("[Primary].[All]"), memberContracts);
			}
			
			if (RiskMeasure.getConstants() == null || needProductType) {
				memberContracts = Messages.crossjoin(member("[ProductType].[All]"), memberContracts);
			}
			
			if (RiskMeasure.getConstants() == null || needLongShort) {
				memberContracts = Messages.crossjoin(member("[LongShort].[All]"), memberContracts);
			}
			
			if (RiskMeasure.getConstants() == null || needModel) {
				memberContracts = Messages.crossjoin(member("[Model].[All]"), memberContracts);
			}
			
			if (RiskMeasure.getConstants() == null || needAccount) {
				memberContracts = Messages.crossjoin(member("[Account].[All]"), memberContracts);
			}
			
			if (RiskMeasure.getConstants() == null || needClearing) {
				memberContracts = Messages.crossjoin(member("[Clearing].[All]"), memberContracts);
			}
			
			if (RiskMeasure.getConstants() == null || needStrategy) {
				memberContracts = Messages.crossjoin(member(Dimension.STRATEGY.getAllLevel()), memberContracts);
			}
			
			strBuilder.append(memberContracts);
			strBuilder.append(",");
			
			// The detail arm already carries Primary and ProductType from above; it adds the
			// remaining dimensions in the same order as the total arm, so both Union arms line up.
			if (RiskMeasure.getConstants() == null || needLongShort) {
				contracts = Messages.crossjoin(member("[LongShort].[All]"), contracts);
			}
			
			if (RiskMeasure.getConstants() == null || needModel) {
				// With the security filter on, Model expands to its All member plus its children;
				// without it, only the All member is used, so no extra rows are produced.
				if (applySecFilter) {
					contracts = Messages.crossjoin(Messages.union(member("[Model].[All]"), "[Model].[All].Children"), contracts);
					if (RiskMeasure.getConstants() == null) {
						contracts = Messages.crossjoin(member("[Model].[All]"), contracts);
					}
				} else {
					contracts = Messages.crossjoin(member("[Model].[All]"), contracts);
				}
			}
			
			// Account follows the same rule as Model: All plus children under the security filter,
			// otherwise only the All member.
			if (RiskMeasure.getConstants() == null || needAccount) {
				if (applySecFilter) {
					contracts = Messages.crossjoin(Messages.union(member("[Account].[All]"), "[Account].[All].Children"), contracts);
					if (RiskMeasure.getConstants() == null) {
						contracts = Messages.crossjoin(member("[Account].[All]"), contracts);
					}
				} else {
					contracts = Messages.crossjoin(member("[Account].[All]"), contracts);
				}
			}
			
			if (RiskMeasure.getConstants() == null || needClearing) {
				contracts = Messages.crossjoin(member("[Clearing].[All]"), contracts);
			}
			
			if (RiskMeasure.getConstants() == null || needStrategy) {
				contracts = Messages.crossjoin(member(Dimension.STRATEGY.getAllLevel()), contracts);
			}
			
			strBuilder.append(contracts);
			strBuilder.append(")");
			return strBuilder.toString();			
		} else if (RiskMeasure.getConstants() != null ? needProductType : needPrimary) {
			return Messages.union(Messages.crossjoin(member("[ProductType].[All]"), member(Dimension.CONTRACTS.getAllLevel())), contracts);
		} else {
			return contracts;
		}
	}
	
	/**
	 * Builds the non-flat view: the underlyings, optionally crossjoined with the attribute set,
	 * then wrapped with outer dimensions fixed at their All members.
	 */
	private String buildUnderlyingSet() {

		StringBuilder strBuilderUnderlying = new StringBuilder();

		String attributeSet = buildAttributeSet();
		String selectedUnderlying = getSelection().getUnderlying();
		String crossJoinedWithAttributes;
		// When an underlying is selected and its selection is "all", the rows consist of the
		// attribute set alone, which may be empty.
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
			if (RiskMeasure.getConstants() != null) {
				// hasAllUnderlyings yields the All Underlyings member plus its children; otherwise
				// the rows go through the per-child path below.
				if (getExpiryStrikeFilter().hasAllUnderlyings()) {
					strBuilderUnderlying.append("Union({");
					strBuilderUnderlying.append("[Underlying]").append(".[All Underlyings]");
					strBuilderUnderlying.append("},");
					strBuilderUnderlying.append("[Underlying]").append(".[All Underlyings]").append(".Children");
					strBuilderUnderlying.append(")");
				} else {
					useForAll = true;
				}
			} else {
				useForAll = true;
			}

			// Here the rows are nested as ProductType children (if productType is null) × Primary
			// children (for volatility-only tabs, or when getConstants() is null) × underlying
			// children; each opened Crossjoin is closed in reverse order.
			if (useForAll) {
				if (productType == null) {
					strBuilderUnderlying.append("Crossjoin(");
					strBuilderUnderlying.append("[ProductType].[All].Children").append(",");
				}
				
				final boolean isVolatilityOnly = isVolatilityOnly();
				
				if (RiskMeasure.getConstants() == null || isVolatilityOnly) {
					strBuilderUnderlying.append("Crossjoin(");
					strBuilderUnderlying.append("[Primary].[All].Children").append(",");
				}
				
				strBuilderUnderlying.append("[Underlying]").append(".[All Underlyings]").append(".Children");
				
				if (RiskMeasure.getConstants() == null || isVolatilityOnly) {
					strBuilderUnderlying.append(")");			
				}
				
				if (productType == null) {
					strBuilderUnderlying.append(")");
				}
			}

			// When getConstants() is null, only the attribute set is passed on and the underlying
			// string built above is not included.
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

		boolean needLongShort = isLongShortEnabled();
		boolean needModel = needsModel();
		boolean needAccount = needsAccount();
		boolean needClearing = needsClearing();
		boolean needStrategy = needsStrategy();
		
		// These dimensions are fixed at their All members, so they add a column to each row
		// without multiplying the row count.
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
		
		// Strategy is the outermost level; when getConstants() is null, the LongShort flag decides
		// instead of the strategy flag.
		if (RiskMeasure.getConstants() != null ? needStrategy : needLongShort) {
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
		// whatever the greek aggregation is, unlike getRowsQuery.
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
		
	private String buildAttributeSet() {
		// For each attribute the filter does not request, the argument is null. The nesting order
		// is Description, strike expression, Right, Asset Type.
		return Messages.crossjoin(
				getExpiryStrikeFilter().hasDescription() ? Dimension.DESCRIPTION.getChildren() : null,
				Messages.crossjoin(
						getStrikeExpression(),
						Messages.crossjoin(
								getExpiryStrikeFilter().hasRight() ? "[Right].[All Rights].Children" : null,
										getExpiryStrikeFilter().hasAssetType() ? "[Asset Type].[All Asset Types].Children" : null
						)
				)
		);
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	/**
	 * @return {@inheritDoc}
	 */
	@Override
	public List<String> getRowFields() {
		// When getConstants() is null, the list stays empty. Otherwise the captions run Strategy,
		// Clearing, Account, Model, LongShort, Industry, Product, Underlying and Description, each
		// included only if its flag is on. Description is included only in the non-flat view.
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
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.Product"));
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.Underlying"));
		}

		if (RiskMeasure.getConstants() != null && !getExpiryStrikeFilter().isFlat() && getExpiryStrikeFilter().hasDescription()) {
			list.add(RiskNavLanguage.getInstance().getText("RiskNav.Description"));
		}

		return list;
	}

	private boolean isVolatilityOnly() {
		// Primary is included only when the filter has it and either the tab is VolatilityProducts
		// or getConstants() is null.
		return (RiskMeasure.getConstants() == null || getTabCategory() == TabCategory.VolatilityProducts) && getExpiryStrikeFilter().hasPrimary();
	}

}
