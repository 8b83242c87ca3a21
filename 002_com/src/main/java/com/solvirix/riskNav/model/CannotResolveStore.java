package com.solvirix.riskNav.model;

import com.ib.jolt.util.Enums;
import java.util.Set;

/**
 * Holds the kinds of cash positions that cannot be resolved to a contract.
 */
public class CannotResolveStore
{
	/**
	 * A constant added here goes into ALL without other changes.
	 */
	public enum CashType
	{
		Cash,
		Guarantee,
		Interest,
		Dividend,
		;
		/**
		 * The set holds all constants in declaration order.
		 */
		public static final Set<CashType>	ALL = Enums.asSet( CashType.values());
	}
}
