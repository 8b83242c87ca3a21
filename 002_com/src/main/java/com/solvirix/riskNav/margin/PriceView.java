/*
 * Pricing context that only keeps the MarginModel2 wrapped by asPriceView.
 */
package com.solvirix.riskNav.margin;

/** Internal view */
class PriceView implements PricingContext
{
    final MarginModel2 source;
    
    
    /** Ctor */
    PriceView( MarginModel2 source)
    {
        this.source = source;
    }
 }
