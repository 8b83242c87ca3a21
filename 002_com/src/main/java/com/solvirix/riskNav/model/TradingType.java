/*
 * Enum of trading types; isRegT is true only for STKCASH, STKMRGN and STKNOPT.
 */
package com.solvirix.riskNav.model;

public enum TradingType {

	Invalid,

	STKCASH,

	STKMRGN,

	STKNOPT,

	FUTONLY,

	FUTNOPT,

	IRAMRGN,

	PMRGN,

	GPMRGN,

	CRTMRGN,

	BET,

	AWAY;

	public boolean isRegT() {

		switch (this) {

		case STKCASH:
		case STKMRGN:
		case STKNOPT:
			return true;
		default:
			return false;
		}
	}

}
