/*
 * Pricing context that only keeps the MarginModel2 wrapped by asSummaryView.
 */
package com.solvirix.riskNav.margin;

/** Internal view */
class SummaryView implements PricingContext
{
    final MarginModel2 source;
    
    
    /** Ctor */
    SummaryView( MarginModel2 source)
    {
        this.source = source;
    }
 }
