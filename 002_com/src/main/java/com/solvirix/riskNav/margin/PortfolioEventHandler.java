/*
 * Turns portfolio notifications into MarginModel events. Each batch of portfolio events is checked
 * for risk changes, OSA resolution, and position, resume or reset changes. Contract updates are
 * matched against the base contract of the selected class group. Events go through
 * MarginModel.postEvent, so they reach listeners deferred, like any other model event.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

class PortfolioEventHandler implements PortfolioListenerIf
{
	final MarginModel model;

	PortfolioEventHandler(MarginModel model)
	{this.model = model;}

	@Override
	public void onPortfolioEvents(Portfolio pf, Set<PortfolioListenerIf.PoEvent> events)
	{
		// On a real close the handler unregisters itself but still handles the rest of this batch.
		boolean pfClosed = PortfolioListenerIf.PoEvent.isRealPfClosed(pf, events);
		if (pfClosed)
			pf.removePortfolioListener(this);
		
		// One batch can queue up to three events, in the order ContractRisk, OsaResolved,
		// PortfolioChanged.
		boolean riskChanged = events.contains(PortfolioListenerIf.PoEvent.CONTRACT_RISK_CHANGED);
		if (riskChanged)
		{
			MarginModel.postEvent(model, Model.Event.ContractRisk);
		}
		
		boolean osaResolved = events.contains(PortfolioListenerIf.PoEvent.OSA_RESOLVED);
		if (osaResolved)
		{
			MarginModel.postEvent(model, Model.Event.OsaResolved);
		}
		
		boolean needRedraw = PortfolioListenerIf.PoEvent.containsAtLeastOneElement(events,
				PortfolioListenerIf.PoEvent.PF_RESUMED,
				PortfolioListenerIf.PoEvent.POSITION_REMOVED,
				PortfolioListenerIf.PoEvent.POSITION_SIZE_CHANGED,
				PortfolioListenerIf.PoEvent.RESOLVED,
				PortfolioListenerIf.PoEvent.RESETED);

		if (needRedraw)
		{
			MarginModel.postEvent(model, Model.Event.PortfolioChanged);
		}
	}

	@Override
	public void onContractsChanged(Set<ContractID> ids)
	{
		// Ignored until a class group is selected; only a change to that group's base contract
		// queues MarketData.
		ClassGroup classGroup = MarginModel.classGroupOf(model);

		if (classGroup != null && ids.contains(classGroup.getBaseContractId()))
			MarginModel.postEvent(model, Model.Event.MarketData);
	}
	
}
