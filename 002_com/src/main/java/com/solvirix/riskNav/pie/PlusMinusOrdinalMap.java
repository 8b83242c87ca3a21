/*
 * Maps each Sign ordinal to a case number: PLUS to 1, MINUS to 2, and others stay 0. Each
 * assignment is guarded separately against NoSuchFieldError.
 */
package com.solvirix.riskNav.pie;

/*package */class PlusMinusOrdinalMap
{
    /*package */static final int[] ordinals;
    static
    {
        ordinals = new int[PfDataset.Sign.values().length];
        try
        {
            ordinals[PfDataset.Sign.PLUS.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {}
        try
        {
            ordinals[PfDataset.Sign.MINUS.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {}
    }
}
