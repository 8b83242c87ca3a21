/*
 * Wraps an issuer so it can serve as a sortable, hashable list entry, with the shared ALL sentinel
 * standing for every issuer. Equality and hashing go by issuer id, and ordering goes by issuer
 * name.
 */
package com.solvirix.riskNav.util;

import riskfeed.api.IssuerITF;
import riskfeed.api.IssuerITF.IssuerType;

public class IssuerWrapper
implements IssuerITF, IssuerScope, Comparable<IssuerWrapper>
{
    private final IssuerITF issuer;

    public static final IssuerWrapper ALL = new AllIssuers();

    private IssuerWrapper()
    {
        issuer = null;
    }

    public IssuerWrapper(IssuerITF issuer)
    {
        this.issuer = issuer;
    }

    public String getIssuerId()
    {
        return issuer.getIssuerId();
    }

    public String getIssuerName()
    {
        return issuer.getIssuerName();
    }

    public IssuerType getIssuerType()
    {
        return issuer.getIssuerType();
    }

    public boolean isAll()
    {
        return false;
    }

    public int hashCode()
    {
        return getIssuerId().hashCode();
    }

    public String toString()
    {
        return getIssuerName();
    }

    public boolean equals(Object obj)
    {
        // The cast to IssuerITF holds because every IssuerWrapper implements it; two wrappers with
        // the same id are equal even if their names differ.
        return obj == this || obj instanceof IssuerWrapper && getIssuerId().equals(((IssuerITF) obj).getIssuerId());
    }
    
    @Override
    public int compareTo(IssuerWrapper o)
    {
        return getIssuerName().compareTo(o.getIssuerName());
    }

}
