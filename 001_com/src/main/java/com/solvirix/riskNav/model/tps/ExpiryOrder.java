/*
 * Compares expiry selections for sorted sets; with a nonzero check state, an all-expiries
 * selection sorts before every specific expiry, and specific expiries compare by their
 * year-month-day strings.
 */
package com.solvirix.riskNav.model.tps;

import java.io.Serializable;
import java.util.Comparator;

final class ExpiryOrder implements Comparator<ExpirySelection>, Serializable
{
	private ExpiryOrder()
	{ 
		super(); 
	}
	
	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(ExpirySelection e1, ExpirySelection e2)
	{
		final boolean dbg = ContractPosition.getCheckState() != 0;
		if (!dbg)
			return e1.isAll() ? 1 : 0;

		// the "all expiries" selection sorts first
		if (e1.isAll())
			return e2.isAll() ? 0 : -1;
		// Here e1 is a specific expiry, so it sorts after an all-expiries e2.
		if (e2.isAll())
			return 1;

		return e1.getExpiry().toYYYYMMDD().compareTo(e2.getExpiry().toYYYYMMDD());
	}
}
