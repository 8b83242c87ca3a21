/*
 * Builds the MDX row-set strings for the Forex tab of a pivot view and lists the matching row
 * captions. addToQuery fills a PivotQuery2: it defers to a sub-profile when one exists, otherwise
 * it calls describe for contract rows or getRowsQuery, which picks between describe(null) and
 * buildUnderlyingSet. Each of these nests optional Strategy, Clearing, Account, Model and
 * LongShort levels around the core set in one fixed order, and getRowFields adds captions in that
 * same outer-to-inner order. The primary field, set through setPrimary, decides whether Primary
 * children are crossed into the rows (when All) or a single Primary member is appended to the
 * query parts.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * GUI entity describing Forex user view.
 * 
 */
public class ForexProfile extends Profile
{
    // Primary dimension member, null when 'All'.
    private Underlying primary = null;

    /**
     * constructor
     * 
     * @param key - ForexProfile report id
     * @param profile - ForexProfile items
     */
    protected ForexProfile(ReportId key, Set<? extends ReportColumnOption> profile)
    {
        // Fixes the tab category to Forex; the report id and column options are passed on to
        // Profile.
        super(TabCategory.Forex, key, profile);
    }
    
    /**
     * @return the query
     */
    @Override
    protected String getRowsQuery()
    {
	String strategyString = null;
	
	// A sub-profile takes over entirely, and its strings are returned as they are, without the
	// toSet wrapping applied at the end. A selected underlying chooses the expanded rows;
	// otherwise default greek aggregation chooses the aggregated rows.
	if(hasSubProfile())
	{
	    if(getSelection().getSelectedUnderlying() != null)
		return getSubProfile().getExpandedRowsQuery();
	    else if(usesDefaultGreekAggregation())
		return getSubProfile().getAggregatedRowsQuery();
	    else 
		return getSubProfile().getDefaultRowsQuery();
	}
	else
	{
	    // Contract rows come from describe(null), so the selected contract decides their depth;
	    // otherwise the rows are the underlying set.
	    strategyString = getExpiryStrikeFilter().isContractsShown() ? buildContractsSet() : buildUnderlyingSet();
	    
	    // Greek aggregation rows are crossed in only when an aggregation is chosen.
	    if (!getGreekAggregation().isNone())
	    {
		strategyString = crossjoinWith(strategyString);
	    }
		
	}
	
	strategyString = Messages.toSet(strategyString);   
	    
	return strategyString;
    }
    
    /**
     * @see com.solvirix.riskNav.model.olap.Profile#appendQueryParts(StringBuilder)
     */
    @Override
    protected void appendQueryParts(StringBuilder builder)
    {
        super.appendQueryParts(builder);

        // Only a specific Primary member restricts the query; when Primary is All, describe and
        // buildUnderlyingSet put the Primary children on rows instead. For example, a primary
        // named EUR appends [Primary].[All].[EUR], to the builder.
        if (primary != null)
        {
            builder.append( "[Primary]" )
                   .append( ".[All]" )
                   .append( ".[" )
                   .append( primary.getName() )
                   .append( "]," );
        }
    }
    
    /**
     * @return Query set for describing contracts
     */
    private String buildContractsSet()
    {
	String contractQuery = "";
	
	contractQuery = describe(null);
	
	return contractQuery;
    }

    @Override
    protected String describe(Boolean expnadProfile)
    {
	// null and false both give expand = false, but they differ below: null keeps the contract
	// depth tied to the selection, while false forces a single level.
	boolean expand = expnadProfile == null? false : expnadProfile;
	boolean brokerage = isBrokerageDimensionUsed();
	boolean model = isModelDimensionUsed();
	boolean account = isAccountDimensionUsed();
	boolean primaryAll = isPrimaryAll();
	boolean longShort = isLongShortDimensionUsed();
	boolean strategy = isStrategyDimensionUsed();
	
	// With no selected contract, the rows are the All contracts member plus its children; with a
	// selected contract, MyExp expands from All down to the depth that getContractsDepth returns.
	String contracts = getSelection().getSelectedContract() == null
		? "Union({" + Dimension.CONTRACTS.getAllLevel() + "}," + Dimension.CONTRACTS.getAllLevel()
			+ ".Children)"
		: MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getContractsDepth()).toString();

	if (expand)
	{
	    // An expanded profile passes depth -1 in place of getContractsDepth.
	    contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString();
	}
	else if (expnadProfile != null)
	{
	    // A non-null false, as addToQuery can pass, resets the rows to All plus its children,
	    // whatever contract is selected.
	    contracts = "Union({" + Dimension.CONTRACTS.getAllLevel() + "}," + Dimension.CONTRACTS.getAllLevel()
		    + ".Children)";
	}
	
	if (primaryAll)
	{
	    // With Primary at All, each Primary child is crossed with the contract rows.
	    contracts = Messages.crossjoin("[Primary].[All].Children", contracts);
	}
	
	// When no extra level is used and Primary is a specific member, the contract set alone is the
	// row set.
	if (!(brokerage || model || account || longShort || strategy || primaryAll))
	{
	    return contracts;
	}
	
	
	String w;
	
	// When Primary at All is the only extra level, a grand-total tuple (Primary All, Contracts
	// All) is put in front of the Primary-split rows.
	if (!brokerage && !model && !account && !longShort && !strategy && primaryAll)
	{
	    return Messages.union(Messages.crossjoin(addMember("[Primary].[All]"),addMember(Dimension.CONTRACTS.getAllLevel())),contracts);
	}

	// General case, Union(total, detail): the total wraps the Contracts All member outward with
	// each used level's All member, and the detail wraps the contract set with the same levels.
	// Both come out nested, from the outside in, as Strategy, Clearing, Account, Model, LongShort,
	// Primary, Contracts. The two halves must keep this order in step, because an MDX Union needs
	// the same hierarchies in each position.
	StringBuilder builder = new StringBuilder();
	
	builder.append("Union(");
	
	w = addMember(Dimension.CONTRACTS.getAllLevel());
	
	if (primaryAll)
	    w = Messages.crossjoin(addMember("[Primary].[All]"), w);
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
	
	// LongShort is crossed first on the detail side, so it ends up just outside the Primary and
	// contract levels, as it does in the total tuple.
	if (longShort)
	    contracts = Messages.crossjoin(addMember("[LongShort].[All]"),contracts);
	if (model)
	{
	    // When expanded, the Model and Account rows show the All member plus its children rather
	    // than the All member alone.
	    if(expand)
	    {
		w = Messages.union(addMember("[Model].[All]"),"[Model].[All].Children");
		contracts = Messages.crossjoin(w, contracts);
	    }
	    else
		contracts=Messages.crossjoin(addMember("[Model].[All]"),contracts);
	}

	if (account)
	{
	    if(expand)
	    {
		w = Messages.union(addMember("[Account].[All]"),"[Account].[All].Children");
		contracts = Messages.crossjoin(w, contracts);
	    }
	    else
		contracts=Messages.crossjoin(addMember("[Account].[All]"),contracts);
	}

	if (brokerage)
	    contracts = Messages.crossjoin(addMember("[Clearing].[All]"), contracts);
	if (strategy)
	    contracts = Messages.crossjoin(addMember(Dimension.STRATEGY.getAllLevel()), contracts);
	
	builder.append(contracts);
	builder.append(")");
	
	return builder.toString();
    }

    /**
     * @return contracts included
     */
    private String buildUnderlyingSet()
    {
	// Produces the levels crossed with the underlying part and the description set. For example,
	// with the total shown, no description set and only Model used, the result is the Model All
	// member crossed with Union({[Underlying].[All Underlyings]},[Underlying].[All
	// Underlyings].Children).
	StringBuilder subBuilder = new StringBuilder();
	String strategyString;
	String buildDescriptionSet = buildDescriptionSet();
        strategyString = buildDescriptionSet;
        String selectedUnderlying = getSelection().getSelectedUnderlying();
        // A selected underlying with all strategies uses the description set alone.
        if( selectedUnderlying != null && getSelection().getSelectedStrategy().isAll() )
        {
	    // Only the description set is kept here; no underlying or Primary level is added.
	    if(strategyString != null)
		subBuilder.append(buildDescriptionSet);
	    strategyString = subBuilder.toString();
        }
        else
        {
	    // The Crossjoin( opened here is closed in the description branch below, and only when a
	    // description set exists.
	    if (buildDescriptionSet != null)
		subBuilder.append("Crossjoin(");
	
	    // Showing the underlying total puts the All Underlyings member before its children; this
	    // branch does not split the rows by Primary, even when Primary is All.
	    if ( getExpiryStrikeFilter().isUnderlyingTotalShown() )
	    {
		subBuilder.append("Union({");
		subBuilder.append("[Underlying]").append(".[All Underlyings]");
		subBuilder.append("},");
		subBuilder.append("[Underlying]").append(".[All Underlyings]").append(".Children");
		subBuilder.append(")");
	    
	    }
	    else if ( isPrimaryAll() )
	    {
		subBuilder.append("Crossjoin(");
		subBuilder.append("[Primary].[All].Children").append(",");
		subBuilder.append("[Underlying]").append(".[All Underlyings]").append(".Children");
		subBuilder.append(")");
	    }
	    else
		subBuilder.append("[Underlying]").append(".[All Underlyings]").append(".Children");

	    // Without a description set the underlying part stands alone; otherwise it is closed as
	    // Crossjoin(underlying, description).
	    if( strategyString == null )
		strategyString = subBuilder.toString();
	    else
	    {
		subBuilder.append(",");
		subBuilder.append(buildDescriptionSet);
		subBuilder.append(")");
                strategyString = subBuilder.toString();
	    }
        }

	// The same levels as in describe are wrapped outward in the same order, so Strategy ends up
	// outermost.
	boolean longShort = isLongShortDimensionUsed(),model = isModelDimensionUsed(),account = isAccountDimensionUsed(),brokerage = isBrokerageDimensionUsed(),strategy = isStrategyDimensionUsed();
	
	if ( longShort )
	    strategyString = Messages.crossjoin(addMember("[LongShort].[All]"), strategyString);
	if ( model )
	    strategyString = Messages.crossjoin(addMember("[Model].[All]"), strategyString);
	if ( account )
	    strategyString = Messages.crossjoin(addMember("[Account].[All]"), strategyString);
	if ( brokerage )
	    strategyString = Messages.crossjoin(addMember("[Clearing].[All]"), strategyString);
	if ( strategy )
	    strategyString = Messages.crossjoin(addMember(Dimension.STRATEGY.getAllLevel()), strategyString);

	return strategyString;
    }

    /**
     * Add to query.
     * 
     * @param q the q
     * @param expand the expand
     */
    @Override
    protected void addToQuery( PivotQuery2 q, boolean expand )
    {
       	// The rows are marked non-empty before any branch sets them.
       	q.setNonEmpty(true);
    	if (hasSubProfile())
    	{
    	    // Unlike getRowsQuery, the choice here follows the expand flag rather than the
    	    // selected underlying, and the aggregated rows are not used.
    	    if (expand)
    		q.setRows(getSubProfile().getExpandedRowsQuery());
    	    else
    		q.setRows(getSubProfile().getDefaultRowsQuery());
    	}
    	else if (getExpiryStrikeFilter().isContractsShown())
    	{
    	    // expand is boxed, so describe never sees null here: false gives one contract level
    	    // whatever the selection, and true gives full expansion. The rows are then read back,
    	    // crossed by crossjoinWith and wrapped with toSet, without the isNone check that
    	    // getRowsQuery makes.
    	    q.setRows(describe(expand));
    	    q.setRows(Messages.toSet(crossjoinWith(q.getRows())));
    	}
    	else
    	    q.setRows(getRowsQuery());
    }

   /**
    * @return a MDX query for the description selection
    */
   private String buildDescriptionSet()
   {
       // Each part is null when its column is hidden, and the parts are crossed from right to
       // left; buildUnderlyingSet tests the result for null.
       String profile1 = getExpiryStrikeFilter().isDescriptionShown() ? Dimension.DESCRIPTION.getChildren() : null;
       String strike = getStrikeExpression();
       String right = getExpiryStrikeFilter().isRightShown() ? "[Right].[All Rights].Children" : null;
       String assetType = getExpiryStrikeFilter().isAssetTypeShown() ? "[Asset Type].[All Asset Types].Children" : null;

       String description = Messages.crossjoin(profile1, Messages.crossjoin(strike, Messages.crossjoin(right, assetType)));

       return description;
   }    
    
   /**
    * @return Primary dimension member, if not All.
    */
   public Underlying getPrimary()
   {
       return primary;
   }

   /**
    * Sets the Primary dimension member.
    * 
    * @param primary dimension member.
    */
   public void setPrimary(Underlying primary)
   {
       // An All member is stored as null, so isPrimaryAll treats it the same as no member at all.
       this.primary = primary == null || primary.isAll() ? null : primary;
   }

   /**
    * @return True if Primary = 'All'; else false
    */
   public boolean isPrimaryAll()
   {
       return this.primary == null;
   }

    /**
     * Get Row labels for this ForexProfile users tab.
     * 
     * @return row Fields List
     */
    @Override
    public List<String> getRowFields()
    {
        // Captions are added from the outermost level in, matching how describe and
        // buildUnderlyingSet nest Strategy, Clearing, Account, Model and LongShort.
        List<String> rf = new ArrayList<String>();

        boolean brokerage = isBrokerageDimensionUsed();
        boolean model = isModelDimensionUsed();
        boolean account = isAccountDimensionUsed();
        boolean strategy = isStrategyDimensionUsed();

        if ( strategy )
        {
            rf.add(Dimension.STRATEGY.getCaptionLabel());
        }
        if ( brokerage )
        {
            rf.add(RiskNavLanguage.getInstance().getString("RiskNav.ClearingBrokerage"));
        }

        if ( account )
        {
            rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
        }
        if ( model )
        {
            rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
        }

        if ( isLongShortDimensionUsed() )
        {
            rf.add(Messages.getCaption("MDX.Caption.LongShortDimName"));
        }
        if ( getExpiryStrikeFilter().isIndustryShown() )
        {
            rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
        }

        // The Primary and Underlying captions are always added, whether or not Primary is All.
        rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Primary"));
        
        rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
        
        // With contracts shown, the list stops here and the Description caption is left out.
        if ( getExpiryStrikeFilter().isContractsShown() )
        {
            return rf;
        }

        if ( getExpiryStrikeFilter().isDescriptionShown() )
        {
                rf.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
        }
                                     
        return rf;
    }
}
