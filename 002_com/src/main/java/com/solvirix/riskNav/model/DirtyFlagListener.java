/*
 * Listens for change events from one ContractSensitivityMap and sets that map's dirty flag to true
 * on every event.
 */
package com.solvirix.riskNav.model;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DirtyFlagListener implements ChangeListener {

	final ContractSensitivityMap owner;

	private DirtyFlagListener(ContractSensitivityMap owner) {
		this.owner = owner;
	}


	@Override
	public void stateChanged(ChangeEvent e) {
		owner.setDirty(true);
	}

	DirtyFlagListener(ContractSensitivityMap owner, AccessMarker marker) {
		this(owner);
	}

}
