/*
 * Enumerates the clearing choices used to filter risk data. All and Total are aggregated choices.
 * IB, Away and InTransit are the single clearings gathered in TYPES. Each constant carries a
 * slicer query element, a clearing name compared against incoming names, and a message tag that is
 * translated on first use. Static lookups turn a clearing name or a portfolio name into a
 * constant. The compatibility and inclusion checks treat All as matching everything and Total as
 * covering IB and Away.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.util.Enums;
import com.solvirix.riskNav.util.IssuerScope;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.SelectionItem;

import java.util.Set;

import riskfeed.api.RiskPositionITF;

// ----------------------------------------------------------------------------
/** Defines the possible clearing selections. */
public enum Clearing implements SelectionItem, IssuerScope
{
    /**
     * All has no slicer element and no clearing name. A null name maps back to All, and isIncluded
     * accepts any name for it.
     */
    All        (true,   null, null,      "All"),

    IB         (false,  "[Clearing].[All].[IB]",  "IB",         "Filter.Clearing.IB"),
    Away       (false,  "[Clearing].[All].[away]",  "away",       "Filter.Clearing.Away"),

    InTransit  (false,   "[Clearing].[All].[in transit]",  "in transit", "Filter.Clearing.InTransit"),
    
    /**
     * For Total, isIncluded accepts every name except InTransit's. For example, "IB" and "away"
     * give true, while "in transit" gives false.
     */
    Total      (true,   "[FilteredTotal].[IB or Away]", "IB and Away", "Total")
    ;
    
    public static final Set<Clearing> TYPES = Enums.asSet( IB, Away, InTransit);
	
    private final String slicerQueryElement_;
    private final String clearingName_;
    private final boolean aggregated_;
    private final String tag_;
	
	// Lazily translated text of the tag
    private volatile String translatedText_;
	
    Clearing( boolean aggregated, String slicerQueryElement, String clearingName, String tag)
    {
    	aggregated_ = aggregated;
    	slicerQueryElement_ = slicerQueryElement;
    	clearingName_ = clearingName;
    	tag_ = tag;
    }
    
    public boolean isAggregated()
	{
		return aggregated_;
	}

	public String getSlicerQueryElement()
	{
		return slicerQueryElement_;
	}
	public String getClearingName()
	{
		return clearingName_;
	}
	/**
	 * The check is symmetric. For example, Total with Away is true, InTransit with Total is false,
	 * and IB with Away is false.
	 */
	public boolean isCompatible( Clearing other)
	{
		if      ( this==other || this==All || other==All)   return true;
		else if ( this==Total)  return (other==Clearing.IB || other==Clearing.Away);
		else if ( other==Total) return (this==Clearing.IB || this==Clearing.Away);
		else    return false;
	}
	@Override
	public boolean isAll()
	{
		return this==All;
	}
	public boolean includes(Clearing other)
    {
        return this==Clearing.All || this==other || (this==Clearing.Total && (other==Clearing.IB || other==Clearing.Away));
    }
	public boolean isIncluded( String clearingName)
	{
		// Only All has a null clearing name, so All includes every name.
		if ( clearingName_ == null) return true;
		return clearingName_.equals( clearingName)
		   || (this==Total && InTransit.getClearingName().equals( clearingName)==false);
	}
	public String getTranslation()
	{
		// Two threads can both see null and both translate; the later write simply replaces the
		// earlier one.
		if ( translatedText_ == null)
		{
			translatedText_ = Messages.translate( tag_);
		}
		return translatedText_;
	}
	public static Clearing defaultClearing()
	{
		return IB;
	}
    /** Returns the same object if it is not null, else the default clearing. */
    public static Clearing notNull( Clearing clearing)
    {
    	return clearing != null ? clearing : defaultClearing();
    }
	
	public static Clearing getClearingFromClearingName( String clearingName)
	{
		return getClearingFromClearingName( clearingName, defaultClearing());
	}
	public static Clearing getClearingFromClearingName( String clearingName, Clearing def)
	{
		Clearing result = null;
		// A null name always gives All, whatever def is. An unknown non-null name gives def. The
		// name "IB and Away" gives Total.
		if      ( clearingName==null)                   result = All;
		else if ( IB.clearingName_.equals( clearingName))       result = IB;
		else if ( Away.clearingName_.equals( clearingName))     result = Away;
		else if ( InTransit.clearingName_.equals( clearingName))result = InTransit;
		else if ( Total.clearingName_.equals( clearingName))    result = Total;
		else result = def;
		return result;
	}
	public static Clearing getClearingFromPosition( RiskPositionITF position)
	{
		// The clearing is taken from the name of the position's grandparent portfolio, not its
		// direct parent.
		return getClearingFromPortfolioName( position.getParentPortfolio().getParentPortfolio().getPortfolioName());
	}
	public static Clearing getClearingFromPortfolioName( String portfolioName)
	{
		Clearing result = null;
		// The DVP suffix is tested before the Away suffix. Any other name, including null, falls
		// through to IB.
		if      ( testPfSuits( "DVP Portfolio", portfolioName))           result = InTransit;
		else if ( testPfSuits( "Away Portfolio", portfolioName))          result = Away;
		else                                                               result = IB;
		return result;
	}
	private static boolean testPfSuits( String suffix, String portfolioName)
	{
	    // A name matches on exact equality, or when it is an OSA portfolio name ending with the
	    // suffix. A null name matches neither.
	    return suffix.equals( portfolioName)
	    		|| (portfolioName != null && OsaType.isOsaPortfolioName( portfolioName) && portfolioName.endsWith( suffix));
	}
}
