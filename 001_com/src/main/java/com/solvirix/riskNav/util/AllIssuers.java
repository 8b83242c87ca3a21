/*
 * Sentinel issuer standing for every issuer; it wraps null, so each IssuerITF accessor is
 * overridden instead of delegating.
 */
package com.solvirix.riskNav.util;

import ji18n.RiskNavLanguage;

import riskfeed.api.IssuerITF.IssuerType;

final class AllIssuers
extends IssuerWrapper
{
    AllIssuers()
    {
        super(null);
    }

    public String getIssuerId()
    {
        return "";
    }

    public String getIssuerName()
    {
        // The leading space sorts this label before names that start with a letter or digit.
        return " " + RiskNavLanguage.getInstance().getString("RiskNav.AllIssuers");
    }

    public IssuerType getIssuerType()
    {
        return IssuerType.UNKNOWN;
    }

    public boolean isAll()
    {
        return true;
    }

}
