package com.solvirix.riskNav.model;

import riskenv.ia.PriceScanIf.PriceScanType;

/**
 * Capabilities of a price scan grid to be supported
 */
public interface ScanCapabilities
{
	/**
	 * @return is a combo contract?
	 */
	default boolean isCombo()
	{
		return false;
	}
	
	/**
	 * @return is the contract read-only?
	 */
	default boolean isReadOnly()
	{
		return false;
	}
	
	/**
	 * @return is the contract tradable?
	 */
	default boolean isTradable()
	{
		return false;
	}
	
	/**
	 * @return is the contract marginable
	 */
	default boolean isMarginable()
	{
		return false;
	}
	
	/**
	 * @return is contract hedgeable
	 */
	default boolean isHedgeable()
	{
		return false;
	}

	/**
	 * @return is contract shortable?
	 */
	default boolean isShortable()
	{
		return false;
	}
	
	/**
	 * @return is the contract exercisable?
	 */
	default boolean isExercisable()
	{
		return false;
	}

	/**
	 * @return is the contract expired?
	 */
	default boolean isExpired()
	{
		return false;
	}

	/**
	 * @return is the contract settled?
	 */
	default boolean isSettled()
	{
		return false;
	}

	/**
	 * @return is the contract priced?
	 */
	default boolean isPriced()
	{
		return false;
	}

	/**
	 * @return is the contract locked?
	 */
	default boolean isLocked()
	{
		return false;
	}

	/**
	 * Determines if the actual contract is displayed.
	 * 
	 * @return true if we should show it
	 */
	default boolean isDisplayed()
	{
		return false;
	}
	
	/**
	 * @return is the contract price scanned?
	 */
	default boolean isPriceScanned()
	{
		return false;
	}

	/**
	 * @return if the price is frozen
	 */
	default boolean isFrozen()
	{
		return false;
	}
	
	/**
	 * @return true if any of the combined flags is set; marginable only counts when not price scanned
	 */
	default boolean hasAnyFlag()
	{
		// Marginable adds to the result only when the contract is not price scanned, for example
		// marginable and price scanned with every other flag false gives false.
		return isCombo() || isShortable() || isSettled() || isPriced() || isExercisable() || isExpired() || (!isPriceScanned() && isMarginable());
	}
	
	/**
	 * Decides if a given scan type supported
	 * 
	 * @param type the type to be checked if is allowed for this Contract 
	 * @return true if the given price scan type is allowed
	 */
	default boolean supportsPriceScan(PriceScanType type)
	{
		return false;
	}

}
