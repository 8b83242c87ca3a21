package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;

/**
 * Callback notified when the OSA of a subscription model changes.
 */
public interface OsaChangeCallback {

	/**
	 * Notified of an OSA change for the given model.
	 */
	public abstract void onOsaChange(OsaSubscriptionModel osaSubscriptionModel, OsaChangeEvent event);

}
