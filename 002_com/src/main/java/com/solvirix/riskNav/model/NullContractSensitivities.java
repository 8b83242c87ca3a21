package com.solvirix.riskNav.model;

import javax.swing.event.ChangeListener;

/** a implementation that does nothing.   Useful if a resource is unavailable */
final class NullContractSensitivities implements ContractSensitivities {

	@Override
	public String toXml() {
		// An empty string is what fromXml treats as "no mappings", so the two round-trip.
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvirix.riskNav.model.ContractSensitivities#getSensitivity(com.solvirix.riskNav.model.ContractIDPair)
	 */
	@Override
	public Double getSensitivity(ContractIDPair pair) {
		// Always null, so callers must handle a missing value just as with an absent key.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvirix.riskNav.model.ContractSensitivities#hasSensitivity(com.solvirix.riskNav.model.ContractIDPair)
	 */
	@Override
	public boolean hasSensitivity(ContractIDPair pair) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvirix.riskNav.model.ContractSensitivities#removeSensitivity(com.solvirix.riskNav.model.ContractIDPair, boolean)
	 */
	@Override
	public Double removeSensitivity(ContractIDPair contractidpair, boolean persist) {
		// Always null, the same result as removing an absent key from a real map.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvirix.riskNav.model.ContractSensitivities#setSensitivity(com.solvirix.riskNav.model.ContractIDPair, java.lang.Double, boolean)
	 */
	@Override
	public void setSensitivity(ContractIDPair key, Double sensitivityValue, boolean persist) {
		// nothing to do
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvirix.riskNav.model.ContractSensitivities#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	@Override
	public void removeChangeListener(ChangeListener listener) {
		// nothing to do
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvirix.riskNav.model.ContractSensitivities#addChangeListener(javax.swing.event.ChangeListener)
	 */
	@Override
	public void addChangeListener(ChangeListener listener) {
		// nothing to do
	}


	@Override
	public boolean isDirty() {
		// Never dirty, because set and remove do nothing.
		return false;
	}

}
