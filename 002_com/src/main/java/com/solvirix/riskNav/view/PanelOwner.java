package com.solvirix.riskNav.view;

/** A window that shows again what its item controls chose when one of them changes (OwnerItemListener): the margin mode dialog's mode combo. */
interface PanelOwner {

	void refreshOwner();

	/**
	 * The owner must not be null.
	 */
	static void refreshOwner(PanelOwner owner) {
		owner.refreshOwner();
	}
}
