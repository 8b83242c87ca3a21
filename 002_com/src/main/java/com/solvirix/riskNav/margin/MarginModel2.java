package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 *  Margin data of a contract; every method has an empty default
 */
public interface MarginModel2
{
    /** Implementation that keeps all defaults */
    static MarginModel2 DEFAULT_MODEL = new EmptyMarginModel();
    
    
    /** @return value for the 'main' scan */
    default double getPrimaryValue()
    {
        return Double.NaN;
    }


    /** @return value for the secondary scan (if any) */
    default double getSecondaryValue()
    {
        return Double.NaN;
    }


    /** @return value for the tertiary scan */
    default double getTertiaryValue()
    {
        return Double.NaN;
    }


    /** @return the extra amount */
    default Double getExtraValue()
    {
        // The default is a boxed NaN, not null, unlike the other Double defaults here.
        return Double.NaN;
    }

    
    /**
     *  @return the value for the given key at given index. Default is null.
     */
    default Double getValueAt( Integer key, int idx)
    {
        return null;
    }


    /** @return the value for the given key. Default is NaN */
    default double getMissingValue( Integer key)
    {
        return Double.NaN;
    }
    
    
    
    /** @return the conid that this margin info refers to */
    default ContractID getDefaultConid()
    {
        return ContractID.INVALID_CONID;
    }


    /** @return the number of entries */
    default int getDefaultCount()
    {
        return 0;
    }
    
    
    /**
     *  @return Map of the values for the given start price and tps models, never null
     */
    default Map<Integer, Double> mapByKey( double startPrice, Set<Integer> tpsModels)
    {
        return Collections.emptyMap();
    }

    
    /**
     *  Retrieves the value for the given key at the given level.
     *  Will return null if no appropriate scenario could be found
     */
    default Double getValueAtLevel( Integer key,  double into)
    {
        return null;
    }

    /**
     *  Retrieves the index for the given key at the given level, -1 if none.
     */
    public default  int findIndex( Integer key,  double into)
    {
        return -1;
    }


    /**
     *  @return Map containing all available values for the given level where keys are ScenarioKey objects
     */
    public default  Map<ScenarioKey, Double> mapByLevel( double level)
    {
        return Collections.emptyMap();
    }

    /**
     * Get index of given level (scenario or contribution level)
     */
    public default  int getIndex( Integer level)
    {
        // The default is 0, not -1, so with the defaults it looks like a valid first index.
        return 0;
    }

    
    /**
     *  @return the base value for given level and index
     */
    public default  Double getBaseValue( Integer atLevel, int idx)
    {
        return null;
    }

    
    /**
     *  @return the alternative value for given level and index
     */
    public default  Double getValueAltScenario( Integer atLevel, int idx)
    {
        return null;
    }

    
    /** @return false by default */
    default boolean isBlocked()
    {
        return false;
    }
    
    
    /** @return the lookup for given exchange name */ 
    public default  PriceBand lookupByName( String exchange)
    {
        return new PriceBand( Double.NaN, null);
    }
    
    /**
     * Looks the entry up by the name of its group. With the default getEntry, which returns null,
     * this throws a NullPointerException, so implementers must override getEntry first.
     */
    public default PriceBand lookupByIndex( int idx)
    {
        // Looks up by the name of the entry at given index
        return lookupByName( getEntry( idx).getScenarioGroup().getName());
    }
    
    
    /** @return the view for price information */
    default  PricingContext asPriceView()
    {
        return new PriceView( this);
    }

    
    /** @return the view for volatility information */
    default  PricingContext asVolatilityView()
    {
        return new VolatilityView( this);
    }
    
    
    /** @return The view for summary data */
    default  PricingContext asSummaryView()
    {
        return new SummaryView( this);
    }
    
    
    /** @return the entry at given index, if any */
    default  ScenarioKey getEntry( int stoer)
    {
        return null;
    }


    /** @return the secondary value, or the primary value if the secondary one is NaN */
    public default double getEffectiveValue()
    {
        // Example: secondary NaN and primary 5 gives 5; secondary 3 gives 3 whatever the primary
        // is.
        double value = getSecondaryValue();
        if ( Double.isNaN( value))
            value = getPrimaryValue();
        return value;
    }
}
