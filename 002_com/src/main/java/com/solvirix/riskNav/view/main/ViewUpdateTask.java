/*
 * Last step after a result is loaded: applies it to the panel, refreshes a busy tab, sets contract
 * warnings and replaces saved values with the request's sizes.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.util.RiskNavTooltips;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class ViewUpdateTask implements Runnable
{
	final RefreshScheduleTask parent;

	ViewUpdateTask(RefreshScheduleTask parent) {
		this.parent  = parent;
	}

	@Override
    public void run()
	{
		parent.parent.owner.panel.applyResponse(parent.parent.response, parent.parent.request);

		List<String> warnings = null;

		RiskNavContext tab = parent.parent.owner.panel.getTab();

		// Only a busy tab gets a toolbar refresh, and only a busy margin sensitivity tab also gets
		// the cache, OLAP and loading updates.
		if (tab != null && tab.isBusy()) {

			tab.getToolbar().refresh();

			if (tab.getAccountModel().getTabCategory() == TabCategory.MarginSensitivity) {

				RiskCacheManager.getInstance().forceFullRefresh(tab.getRealDataStore());

				// The tab is fetched again after the forced cache refresh instead of reusing the
				// earlier reference.
				tab = parent.parent.owner.panel.getTab();
				tab.getOlapModel().refresh();
				parent.parent.owner.panel.setLoading(true);
			}
		}

		// A response with no contract ids gives an empty warning list, never null.
		warnings = parent.parent.response.getConIdCount() <= 0 ? Collections.<String>emptyList()
															   : RiskNavTooltips.labelsForContracts(parent.parent.response.getConIds());

		parent.parent.owner.view    .setWarnings(warnings);

		Map<ContractID, Integer> values = parent.parent.request.getIntVaryByConid();

		parent.parent.owner.model   .replaceSavedValues(values);
		parent.parent.owner.refresher  .refresh();
	}

}
