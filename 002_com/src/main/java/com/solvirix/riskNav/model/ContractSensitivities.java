package com.solvirix.riskNav.model;

import javax.swing.event.ChangeListener;

/**
 * Contract-pair sensitivity (multiplier) values with change notification and xml export; EMPTY
 * stands in when no settings are available.
 */
public interface ContractSensitivities {


	/**
	 * One shared no-op instance; it holds no state, so sharing it is harmless.
	 */
	public static final ContractSensitivities EMPTY = new NullContractSensitivities();
	
	/**
	 * Creates or updates a sensitivity value between two contracts.
	 *
	 * @param key
	 *            an ordered pair of contract ids
	 * @param sensitivityValue
	 *            the new value
	 * @param persist true to leave the store untouched
	 */
	public void setSensitivity(final ContractIDPair key, final Double sensitivityValue, boolean persist);

	/**
	 * Returns the value of the sensitivity for the given pair
	 */
	public Double getSensitivity(final ContractIDPair pair);


	/**
	 * Returns true if a sensitivity value is in the cache for pair
	 */
	public boolean hasSensitivity(ContractIDPair pair);


	/**
	 * Removes the sensitivity for the given pair from the map.  
	 * @param contractidpair
	 *            the pair to remove
	 * @param persist true to leave the store untouched
	 * @return The last map value for the contract pair
	 */
	public Double removeSensitivity(ContractIDPair contractidpair, boolean persist);


	/**
	 * Listeners are notified when a value is added, changed or removed.
	 */
	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);

	/**
	 * Whether this map has been modified since the last reset
	 */
	public boolean isDirty();

	/**
	 * Returns every mapping as properties xml.
	 */
	public String toXml();

}
