/*
 * Pairs an underlying with an expiry as a mutable value. Instances are ordered first by
 * underlying, then by expiry, and equality and hashing use both fields.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.time.Expiry;

public class UnderlyingExpiry implements Comparable<UnderlyingExpiry>
{
	public static final UnderlyingExpiry DEFAULT = new UnderlyingExpiry(Underlying.DEFAULT, Expiry.SPOTEXPIRY);

	/**
	 * compareTo, equals and hashCode read both fields without null checks, so a null in either
	 * makes those methods throw.
	 */
	Underlying underlying = null;
	Expiry expiry = null;
	
	
	public UnderlyingExpiry(Underlying us, Expiry e)
	{
		expiry = e;
		underlying = us;
	}


	/**
	 * @return the underlying
	 */
	public Underlying getUnderlying()
	{
		return underlying;
	}


	/**
	 * @param underlying the underlying to set
	 */
	public void setUnderlying(Underlying underlying)
	{
		// Both setters change the hash and the ordering, so an instance must not be changed while
		// it sits in a hash-based or sorted collection.
		this.underlying = underlying;
	}


	/**
	 * @return the expiry
	 */
	public Expiry getExpiry()
	{
		return expiry;
	}


	/**
	 * @param expiry the expiry to set
	 */
	public void setExpiry(Expiry expiry)
	{
		this.expiry = expiry;
	}

	
    @Override
    public int compareTo(UnderlyingExpiry o)
    {
    	// compare by underlying, then by expiry
    	int und = underlying.compareTo(o.underlying);
    	
    	if (und == 0) 
    	{
    		und = expiry.compareTo(o.expiry);
    	}
    	return und;
    }
    
    @Override
    public boolean equals(Object other)
    {
    	if (other == null)
    	{
    		return false;
    	}
   	
    	if (!(other instanceof UnderlyingExpiry))
    	{
    		return false;
    	}
    	
    	UnderlyingExpiry oe = (UnderlyingExpiry)other;
    	
    	return underlying.equals(oe.underlying) && expiry.equals(oe.expiry);
    }

    @Override
    public int hashCode()
    {
    	// The hash is built from the underlying's id text followed by the expiry in YYYYMMDD form.
    	return (underlying.getId().toString() + expiry.toYYYYMMDD()).hashCode();
    }

}
