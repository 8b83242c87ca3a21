/*
 * Maps the event type held by a ScanRefreshTask to an OsaType and asks the subscription model to
 * resubscribe with that type. ScanRefreshTask creates this object and schedules it with a delay,
 * so it runs after the refresh task has looked up the model.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;

class OsaTypeDispatcher implements Runnable {
	
	final ScanRefreshTask task;
	final OsaSubscriptionModel model;
	
	OsaTypeDispatcher(ScanRefreshTask task, OsaSubscriptionModel model) {
		this.task = task;
		this.model = model;
	}

	@Override
	public void run() {
		// Each OsaType is selected by either of two event constants. An event type that matches
		// none of the five pairs leaves the subscription unchanged.
		if (ChartView.EVENT_MOST_RECENT.equals(task.eventType) || 
				ChartView.EVENT_MOST_RECENT_ALT.equals(task.eventType)) {
			model.resubscribe(OsaType.MostRecent);
		} else if (ChartView.EVENT_REGULAR.equals(task.eventType) || 
				ChartView.EVENT_REGULAR_ALT.equals(task.eventType)) {
			model.resubscribe(OsaType.Regular);
		} else if (ChartView.EVENT_CUSTOM_DATE.equals(task.eventType) ||
				ChartView.EVENT_CUSTOM_DATE_ALT.equals(task.eventType)) {
			model.resubscribe(OsaType.CustomDate);
		} else if (ChartView.EVENT_VOL_COORDINATED.equals(task.eventType) ||
				ChartView.EVENT_VOL_COORDINATED_ALT.equals(task.eventType)) {
			model.resubscribe(OsaType.VolCoordinated);
		} else if (ChartView.EVENT_CLS_VOL_COORDINATED.equals(task.eventType) ||
				ChartView.EVENT_CLS_VOL_COORDINATED_ALT.equals(task.eventType)) {
			model.resubscribe(OsaType.ClsVolCoordinated);
		}
	}

}
