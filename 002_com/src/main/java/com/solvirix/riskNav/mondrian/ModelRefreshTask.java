/*
 * Runnable that pairs a RefreshOwner with a TabModel; running it reloads the model on whichever
 * thread executes the task.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.TabModel;

class ModelRefreshTask implements Runnable {
	final RefreshOwner owner;
	final TabModel model;

	ModelRefreshTask(RefreshOwner owner, TabModel model) {
		this.owner = owner;
		this.model = model;
	}

	@Override
	public void run() {
		model.reload();
	}
}
