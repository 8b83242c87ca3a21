/*
 * Builds the MDX row-set strings for the money market tab and lists the matching row captions,
 * with a Currency level in the place Primary takes on the Forex tab and no sub-profile. addToQuery
 * fills a PivotQuery2 from describe for contract rows, or from getRowsQuery, which uses
 * describe(null) or buildUnderlyingSet. Currency children are split onto the rows only when
 * getGreekAggregationOrNull returns null. Optional Strategy, Clearing, Account, Model and
 * LongShort levels are nested around the core set in one fixed order, and getRowFields adds its
 * captions in that same order.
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

public class MoneyMarketProfile extends Profile {

    protected MoneyMarketProfile(ReportId key, Set<? extends ReportColumnOption> profile){
	super(TabCategory.MoneyMarket, key, profile);
    }

    @Override
    protected String getRowsQuery()
    {
	String q = null;

	// Contract rows use describe(null), so the selected contract sets their depth. Greek
	// aggregation rows are crossed in only when one is chosen, and the result always goes through
	// toSet.
	q = getExpiryStrikeFilter().isContractsShown() ? buildContractsSet() : buildUnderlyingSet();
	if (!getGreekAggregation().isNone())
	    q = crossjoinWith(q);

	return Messages.toSet(q);
    }

    private String buildContractsSet()
    {
	return describe(null);
    }

    @Override
    protected String describe(Boolean expandMoneyMarketProfile)
    {
	// null and false act the same here: both keep the depth tied to the selected contract, and
	// only true forces full expansion with depth -1.
	boolean expand = expandMoneyMarketProfile==null?false:expandMoneyMarketProfile;
	
	boolean brokerage = isBrokerageDimensionUsed();
	boolean model = isModelDimensionUsed();
	boolean account = isAccountDimensionUsed();
	// A null greek aggregation is what adds the Currency split below.
	boolean noGreekAggregation = getGreekAggregationOrNull() == null;
	boolean longShort = isLongShortDimensionUsed();
	boolean strategy = isStrategyDimensionUsed();
	
	String contracts = Dimension.CONTRACTS.getAllLevel();
	
	if(!expand)
	{
	    // With no selected contract, the rows are the All contracts member plus its children;
	    // otherwise MyExp expands from All down to the depth that getContractsDepth returns.
	    contracts = getSelection().getSelectedContract() == null
		    ? "Union({" + contracts + "}," + contracts
			    + ".Children)"
		    : MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getContractsDepth()).toString();
	}
	else
	{
	    contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString();
	}
	
	if (noGreekAggregation)
	{
	    contracts = Messages.crossjoin("[Currency].[All].Children", contracts);
	}
	
	// When no extra level is used and an aggregation is set, the contract set alone is returned.
	if (!(brokerage || model || account || longShort || strategy || noGreekAggregation))
	{
	    return contracts;
	}

	// When the Currency split is the only extra level, a grand-total tuple (Currency All,
	// Contracts All) is put in front.
	if (!brokerage && !model && !account && !longShort && !strategy && noGreekAggregation)
	{
	    return Messages.union(Messages.crossjoin(addMember("[Currency].[All]"), addMember(Dimension.CONTRACTS.getAllLevel())), contracts);
	}

	// General case, Union(total tuple, detail): both sides are nested from the outside in as
	// Strategy, Clearing, Account, Model, LongShort, Currency, Contracts. The two sides must keep
	// this order matching for the union to hold.
	StringBuilder builder = new StringBuilder();

	builder.append("Union(");

	String w = addMember(Dimension.CONTRACTS.getAllLevel());

	if (noGreekAggregation)
	    w = Messages.crossjoin(addMember("[Currency].[All]"), w);
	if (longShort)
	    w = Messages.crossjoin(addMember("[LongShort].[All]"), w);
	if (model)
	    w = Messages.crossjoin(addMember("[Model].[All]"), w);
	if (account)
	    w = Messages.crossjoin(addMember("[Account].[All]"), w);
	if (brokerage)
	    w = Messages.crossjoin(addMember("[Clearing].[All]"), w);
	if (strategy)
	    w = Messages.crossjoin(addMember(Dimension.STRATEGY.getAllLevel()), w);

	builder.append(w);
	builder.append(",");

	if (longShort)
	    contracts = Messages.crossjoin(addMember("[LongShort].[All]"), contracts);
	if (model)
	{
	    // Expanded Model and Account rows include their children, not only the All member.
	    if(expand)
	    {
		w = Messages.union(addMember("[Model].[All]"), "[Model].[All].Children");
		contracts = Messages.crossjoin(w, contracts);
	    }
	    else
		contracts=Messages.crossjoin(addMember("[Model].[All]"), contracts);
	}

	if (account)
	{
	    if(expand)
	    {
		w = Messages.union(addMember("[Account].[All]"), "[Account].[All].Children");
		contracts = Messages.crossjoin(w, contracts);
	    }
	    else
		contracts=Messages.crossjoin(addMember("[Account].[All]"), contracts);
	}

	if (brokerage)
	    contracts = Messages.crossjoin(addMember("[Clearing].[All]"), contracts);
	if (strategy)
	    contracts = Messages.crossjoin(addMember(Dimension.STRATEGY.getAllLevel()), contracts);

	builder.append(contracts);
	builder.append(")");
	
	return builder.toString();
    }

    private String buildUnderlyingSet()
    {
	// Produces the levels crossed with the underlying part and the description set; the
	// description part is dropped when buildDescriptionSet gives null.
	StringBuilder sb = new StringBuilder();
	String desc = buildDescriptionSet(), selectedUnderlying;
	String d = desc;

        selectedUnderlying = getSelection().getSelectedUnderlying();

        // A selected underlying with all strategies uses the description set alone.
        if( selectedUnderlying != null && getSelection().getSelectedStrategy().isAll() )
        {
	    // Only the description set is kept here; no underlying or Currency level is added.
	    if(d != null)
		sb.append(desc);
	    d = sb.toString();
        }
        else
        {
	    if (desc != null)
	    {
		sb.append("Crossjoin(");
	    }

	    // The total rows take precedence, so the Currency split is not added when the underlying
	    // total is shown, even with no aggregation.
	    if (getExpiryStrikeFilter().isUnderlyingTotalShown())
	    {
		sb.append("Union({");
		sb.append("[Underlying]").append(".[All Underlyings]");
		sb.append("},");
		sb.append("[Underlying]").append(".[All Underlyings]").append(".Children");
		sb.append(")");
	    }
	    else if (getGreekAggregationOrNull() != null)
	    {
		sb.append("[Underlying]").append(".[All Underlyings]").append(".Children");
	    }
	    else
	    {
		sb.append("Crossjoin(");
		sb.append("[Currency].[All].Children").append(",");
		sb.append("[Underlying]").append(".[All Underlyings]").append(".Children");
		sb.append(")");
	    }

	    // This closes the Crossjoin( opened above, and only when a description set exists.
	    if(d == null)
		d = sb.toString();
	    else
	    {
		sb.append(",");
		sb.append(desc);
		sb.append(")");
		d = sb.toString();
	    }
        }

	boolean longShort = isLongShortDimensionUsed(),model = isModelDimensionUsed(),account = isAccountDimensionUsed(),brokerage = isBrokerageDimensionUsed(),strategy = isStrategyDimensionUsed();
	
	if ( longShort )
	    d = Messages.crossjoin(addMember("[LongShort].[All]"), d);
	if ( model )
	    d = Messages.crossjoin(addMember("[Model].[All]"), d);
	if ( account )
	    d = Messages.crossjoin(addMember("[Account].[All]"), d);
	if ( brokerage )
	    d = Messages.crossjoin(addMember("[Clearing].[All]"), d);
	if ( strategy )
	    d = Messages.crossjoin(addMember(Dimension.STRATEGY.getAllLevel()), d);

	return d;
    }


    @Override
    protected void addToQuery(PivotQuery2 q, boolean expand)
    {
	// Contract rows take describe(expand) with a non-null flag. They are then read back, crossed
	// by crossjoinWith and wrapped with toSet, without the isNone check that getRowsQuery makes.
	q.setNonEmpty(true);
	if (getExpiryStrikeFilter().isContractsShown())
	{
	    q.setRows(describe(expand));
	    q.setRows(Messages.toSet(crossjoinWith(q.getRows())));
	}
	else
	    q.setRows(getRowsQuery());
    }

    private String buildDescriptionSet()
    {
	 // Each part is null when its column is hidden, and the parts are crossed from right to left;
	 // buildUnderlyingSet tests the result for null.
	 String descriptionChildren = getExpiryStrikeFilter().isDescriptionShown() ? Dimension.DESCRIPTION.getChildren() : null;
	 String strike = getStrikeExpression();
	 String right = getExpiryStrikeFilter().isRightShown() ? "[Right].[All Rights].Children" : null;
	 String assetType = getExpiryStrikeFilter().isAssetTypeShown() ? "[Asset Type].[All Asset Types].Children" : null;

	 String desc = Messages.crossjoin(descriptionChildren, Messages.crossjoin(strike, Messages.crossjoin(right, assetType)));

        return desc;
    }

    @Override
    public List<String> getRowFields()
    {
	List<String> rf = new ArrayList<String>();

	boolean brokerage = isBrokerageDimensionUsed();
	boolean model = isModelDimensionUsed();
	boolean account = isAccountDimensionUsed();
	boolean strategy = isStrategyDimensionUsed();

	// Captions are added from the outermost level in, matching the nesting order of the row sets.
	if (strategy)
	    rf.add(Dimension.STRATEGY.getCaptionLabel());
	if (brokerage)
	    rf.add(RiskNavLanguage.getInstance().getString("RiskNav.ClearingBrokerage"));
	if (account)
	    rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
	if (model)
	    rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
	if (isLongShortDimensionUsed())
	    rf.add(Messages.getCaption("MDX.Caption.LongShortDimName"));
	if (getExpiryStrikeFilter().isIndustryShown())
	    rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
	// The Currency and Underlying captions are always present; Description is added only when
	// contracts are hidden.
	rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Currency"));
	rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
	if (getExpiryStrikeFilter().isContractsShown())	    
	    return rf;

	if (getExpiryStrikeFilter().isDescriptionShown())
	    rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));

	return rf;
    }
}
