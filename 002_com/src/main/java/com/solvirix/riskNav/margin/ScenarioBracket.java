/*
 * Finds the two scenario entries around a target value and a linear weight between them, reading
 * entries as ascending. A target outside the range is extrapolated from the two nearest entries
 * when active, and otherwise gets a NaN weight.
 */
package com.solvirix.riskNav.margin;

import com.ib.risknav.odm.briefmargin.PriceScanScenario;

/** Brackets a given value between the entries within a scenario */
class ScenarioBracket
{
    private final int       lowerIndex;
    private final int       upperIndex;
    private final double    weight;
    
    /** Ctor */
    public ScenarioBracket( boolean active, double target, PriceScanScenario scenario)
    {
        int lower = -1;
        int upper = -1;
        double w = 0;
        
        int count = scenario.size();
        // For ascending entries, lower ends at the last value not above the target and upper at
        // the first value not below it; an exact hit sets both to that index.
        for ( int i = 0; i < count; i++)
        {
            double value = scenario.asDouble( i);

            // NaN entries match neither comparison and are skipped
            if ( value <= target)
            {
                lower = i;
                upper = i;
            }
            if ( value >= target)
            {
                upper = i;
                break;
            }
        }

        if ( lower == -1)
        {
            // Target below the first entry: with entries 10,20,30 and target 5, active gives
            // indices 0 and 1 and weight (5-20)/(10-20)=1.5.
            if ( upper == 0)
            {
                if ( target == scenario.asDouble( upper))
                    lower = 0;
                else if ( active && scenario.size() > 1)
                {
                    lower = 0;
                    upper = 1;
                }
                else
                    w = Double.NaN;
            }
        }
        else if ( upper > 0 && upper == lower && target > scenario.asDouble( upper))
        {
            // Target above the last entry: with 10,20,30 and target 35, active gives indices 1 and
            // 2 and weight (35-30)/(20-30)=-0.5.
            if ( active)
                lower = upper - 1;
            else
                w = Double.NaN;
        }
            
        
        // With entries 10,20,30 and target 25 the result is lower 1, upper 2, weight
        // (25-30)/(20-30)=0.5; an exact hit gives weight 1, and an empty scenario keeps both
        // indices at -1 with a NaN weight.
        if ( !Double.isNaN( w))
        {
            double startValue = lower > -1 ? scenario.asDouble( lower) : Double.NaN;
            double endValue = upper > -1 ? scenario.asDouble( upper) : Double.NaN;
            
                // Note that weights are inverted: a weight of 1 means, the base scan (lower) is complete picked
            w = startValue == endValue 
                        ? 1 
                        : (target - endValue) / (startValue - endValue);
        }
        
        lowerIndex = lower;
        upperIndex = upper;
        weight = w;
    }

    public int getLowerIndex()      {  return  lowerIndex; }
    public int getUpperIndex()      {  return  upperIndex; }
    public double getWeight()       {  return  weight; }
    
    @Override
    public String toString()
    {
        return "[" + lowerIndex + ";" + upperIndex + ";" + weight + "]";  
    }
}
