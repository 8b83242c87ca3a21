/*
 * Runnable kept by SlicerManager as its pending task. When run, it reloads the aggregation model
 * with no owner and an empty id set.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;

class DeferredUpdate implements Runnable {
	final SlicerManager owner;
	
	final  BaseAggregationModel model;
	DeferredUpdate(SlicerManager owner,BaseAggregationModel model) {
		this.owner= owner;
		this.model=model;
	}

	@Override
	public void run() {
		model.reload(null, SlicerManager.emptyIds());
	}
}
