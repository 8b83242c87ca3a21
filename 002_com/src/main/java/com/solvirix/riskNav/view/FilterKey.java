package com.solvirix.riskNav.view;

import java.util.Objects;

/**
 * Filter key with an optional secondary value; EMPTY alone has a null primary and means no
 * filtering.
 */
class FilterKey
{
	// public static constants
	public static final FilterKey EMPTY = new FilterKey(true);
	
	/**
	 * @param primary - primary value (can be null)
	 * @return new filter key with primary and no secondary
	 */
	public static FilterKey of (String primary)
	{
		return new FilterKey (primary);
	}

	// private member variables
	private final String primary;
	private final String secondary;

	/**
	 * Constructor
	 * 
	 * @param clear - if true, values are null
	 */
	private FilterKey (boolean clear)
	{
		// Only EMPTY uses true here, so a null primary marks the match-all key.
		primary = clear ? null : "";
		secondary = clear ? null : "";
	}

	/**
	 * Constructor
	 * 
	 * @param primary - primary only
	 */
	private FilterKey (String primary)
	{
		this.primary = primary != null ? primary : "";
		// A null secondary marks a primary-only key, shown as "primary | *".
		this.secondary = null;
	}

	/**
	 * Constructor - null values are replaced by empty strings
	 * 
	 * @param primary - primary value
	 * @param secondary - secondary value
	 */
	public FilterKey (String primary, String secondary)
	{
		// Nulls become empty strings, so this key never equals EMPTY.
		this.primary = primary != null ? primary : "";
		this.secondary = secondary != null ? secondary : "";
	}

	/**
	 * @return true if primary value is null
	 */
	public boolean isPrimaryNull ()
	{
		return primary == null;
	}

	/**
	 * @return true if secondary value is null
	 */
	public boolean isSecondaryNull ()
	{
		return secondary == null;
	}

	/**
	 * @return secondary or null
	 */
	public String getSecondary ()
	{
		return secondary;
	}

	/**
	 * @return primary or null
	 */
	public String getPrimary ()
	{
		return primary;
	}

	/**
	 * @return primary | secondary strings
	 */
	@Override
	public String toString ()
	{
		// EMPTY prints "All "; a key of ("A", null) prints "A | *".
		String str = primary == null ? "All " : primary + " | " + (secondary != null ? secondary : "*");
		
		return str;
	}

	/**
	 * @param other
	 * @return true if object is an equal filter key
	 */
	@Override
	public boolean equals (Object other)
	{
		boolean equal = other != null;
		
		if (equal)
		{
			equal = other instanceof FilterKey;

			if (equal)
			{
				FilterKey toCompare = (FilterKey) other;

				equal = Objects.equals (primary, toCompare.primary);

				if (equal)
				{
					equal = Objects.equals (secondary, toCompare.secondary);
				}
			}
		}
		return equal;
	}

	/**
	 * @return hashcode
	 */
	@Override
	public int hashCode ()
	{
		// Equal keys give equal strings, so the hash stays consistent with equals.
		return toString ().hashCode ();
	}
}
