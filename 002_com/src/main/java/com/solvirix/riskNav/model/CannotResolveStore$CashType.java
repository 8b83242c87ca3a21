package com.solvirix.riskNav.model;

import com.ib.jolt.util.Enums;

import java.util.Set;

public enum CannotResolveStore$CashType
{
	Cash,
	Guarantee,
	Interest,
	Dividend,
	;
	/**
	 * The set holds all constants in declaration order.
	 */
	public static final Set<CannotResolveStore$CashType>	ALL = Enums.asSet( CannotResolveStore$CashType.values());
}
