/*
 * Maps each Sign ordinal to a case number: MINUS 1, PLUS 2, NONE 3, and others 0. Each assignment
 * is guarded on its own, so a constant absent at runtime leaves only its slot at 0.
 */
package com.solvirix.riskNav.pie;

/*package */class SignOrdinalMap
{
    /*package */static final int[] ordinals;
    static
    {
        ordinals = new int[PfDataset.Sign.values().length];
        try
        {
            ordinals[PfDataset.Sign.MINUS.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {}
        try
        {
            ordinals[PfDataset.Sign.PLUS.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {}
        try
        {
            ordinals[PfDataset.Sign.NONE.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignore) {}
    }
}
