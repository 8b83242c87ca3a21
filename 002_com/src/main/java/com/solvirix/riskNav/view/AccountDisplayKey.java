package com.solvirix.riskNav.view;

import java.util.Objects;

/**
 * Row key where only the account name counts; the display name is carried along but ignored by
 * equals and hashCode.
 */
final class AccountDisplayKey
{
	// private member variables
	private final String account;
	private final String displayName;
	
	/**
	 * Constructor
	 * 
	 * @param account - full account name 
	 * @param displayName - distinct name for account
	 */
	public AccountDisplayKey (String account, String displayName)
	{
		// set final members
		this.account = account;
		this.displayName = displayName;
	}
	
	/**
	 * @return displayName
	 */
	public String getDisplayName ()
	{
		return displayName;
	}

	/**
	 * @return account
	 */
	public String getAccount ()
	{
		return account;
	}

	/**
	 * @return hash code
	 */
	@Override
	public int hashCode() 
	{
		// Hashes only the account, matching equals, so a new display name replaces the same map
		// entry.
		return Objects.hash (account);
	}
		
	/**
	 * @param other 
	 * @return true if account equals account name in other
	 */
	@Override
	public boolean equals (Object other) 
	{
		boolean equal = other == this;
		
		if (!equal)
		{
			equal = other instanceof AccountDisplayKey;
			
			if (equal)
			{
				AccountDisplayKey that = (AccountDisplayKey ) other;				
				equal = Objects.equals (account, that.account);
			}
		}
		return equal;
	}
}
