/*
 * Maps each ResolveDirection ordinal to a fixed case number: UP is 1, DOWN is 2 and NONE is 3, and
 * any other slot stays 0. Each store catches NoSuchFieldError, so a constant missing at run time
 * leaves its slot at 0 instead of failing class initialization.
 */
package com.solvirix.riskNav.view.menu;

class ResolveDirectionMap
{

    static final int ordinalMap[];

    static 
    {
        ordinalMap = new int[ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.values().length];
        try
        {
            ordinalMap[ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.UP.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            ordinalMap[ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.DOWN.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            ordinalMap[ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.NONE.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
