package com.solvirix.riskNav.margin;

/** MarginModel2 that has all defaults */
final class EmptyMarginModel implements MarginModel2 
{
    // all defaults
    EmptyMarginModel(){
    }
}
