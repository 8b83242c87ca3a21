/*
 * Pricing context that only keeps the MarginModel2 wrapped by asVolatilityView.
 */
package com.solvirix.riskNav.margin;

/** Internal view */
class VolatilityView implements PricingContext
{
    final MarginModel2 source;
    
    
    /** Ctor */
    VolatilityView( MarginModel2 source)
    {
        this.source = source;
    }
 }
