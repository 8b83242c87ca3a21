package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;

/**
 * Callback notified when the OSA of a subscription model changes.
 */
public interface OsaChangeCallback extends OsaChangeListener {

	/**
	 * Notified of an OSA change for the given model.
	 */
	public abstract void onOsaChange(OsaSubscriptionModel osaSubscriptionModel, OsaChangeEvent event);

	@Override
	default void onOsaChanged(OsaSubscriptionModel subscription, OsaChangeEvent event) {
		onOsaChange(subscription, event);
	}

}
