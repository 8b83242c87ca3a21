package com.solvirix.riskNav.util;

import riskfeed.api.IssuerITF;

/**
 * Wraps a {@link IssuerITF} instance for use in an issuer selection list.
 * <p>Also provides an ALL item to represent no filtering, which is shown at the start of the list.</p>
 *
 */
public class IssuerItem implements IssuerITF, SelectionItem, Comparable<IssuerItem>
{
    /**
     * Shared instance meaning "no filtering"; it wraps the single AllIssuers item.
     */
    public static final IssuerItem ALL = new IssuerItem(IssuerWrapper.ALL);

    private final IssuerITF issuer;

    private IssuerItem()
    {
        issuer = null;
    }

    public IssuerItem(IssuerITF issuer)
    {
        super();
        this.issuer = issuer;
    }

    @Override
    public String getIssuerId()
    {
        return issuer.getIssuerId();
    }

    @Override
    public String getIssuerName()
    {
        return issuer.getIssuerName();
    }

    @Override
    public IssuerType getIssuerType()
    {
        return issuer.getIssuerType();
    }

    @Override
    public boolean isAll()
    {
        return this == ALL;
    }

    /**
     * Hash and equality use only the issuer id, so two wrappers of the same issuer are
     * interchangeable in sets and maps.
     */
    @Override
    public int hashCode()
    {
        return getIssuerId().hashCode();
    }

    @Override
    public String toString()
    {
        return getIssuerName();
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof IssuerItem)
            return getIssuerId().equals(((IssuerITF)obj).getIssuerId());
        else
            return false;
    }

    /**
     * Ordering is by display name, which differs from equality by id.
     */
    @Override
    public int compareTo(IssuerItem rhs)
    {
        return getIssuerName().compareTo(rhs.getIssuerName());
    }
}
