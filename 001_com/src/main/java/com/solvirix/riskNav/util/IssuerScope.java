/*
 * Scope that may stand for all issuers; null counts as not all.
 */
package com.solvirix.riskNav.util;

public interface IssuerScope
{
    boolean isAll();

    static boolean isSelectedAll(IssuerScope aggType)
    {
        return aggType != null && aggType.isAll();
    }
    
}
