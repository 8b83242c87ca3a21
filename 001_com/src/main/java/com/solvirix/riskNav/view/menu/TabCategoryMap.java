/*
 * Maps TabCategory ordinals to case numbers: VAR is 1, MarginSensitivity is 2 and every other
 * category stays 0. Each store catches NoSuchFieldError, so a constant missing at run time is
 * tolerated.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabCategoryMap
{

    static final int ordinalMap[];

    static 
    {
        ordinalMap = new int[TabCategory.values().length];
        try
        {
            ordinalMap[TabCategory.VAR.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            ordinalMap[TabCategory.MarginSensitivity.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
    }
}
