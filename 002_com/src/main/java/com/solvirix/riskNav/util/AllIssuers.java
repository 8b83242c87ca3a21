package com.solvirix.riskNav.util;

import ji18n.RiskNavLanguage;

/**
 * Represents an item to be used as a null item, to indicate no filtering.
 */
final class AllIssuers extends IssuerItem
{
    AllIssuers()
    {
        super(null);
    }

    @Override
    public String getIssuerId()
    {
        // An empty id keeps hashCode and equals working without a wrapped issuer.
        return "";
    }

    @Override
    public String getIssuerName()
    {
        // The leading space makes this name sort before ordinary issuer names under compareTo,
        // keeping ALL at the top of a sorted list.
        return " " + RiskNavLanguage.getInstance().translate("RiskNav.AllIssuers");
    }

    @Override
    public IssuerType getIssuerType()
    {
        return IssuerType.UNKNOWN;
    }

    @Override
    public   boolean isAll()
    {
        return true;
    }
}
