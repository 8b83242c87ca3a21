/*
 * Sends a debug request at a fixed level to the risk feed for each subscription key of a primary
 * and then a secondary portfolio, both held weakly. A collected portfolio is skipped. Each key is
 * echoed to standard output with the level before it is sent.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

import riskenv.Directory;

import riskfeed.api.RiskFeedITF;

final class DebugFeedAction extends AbstractAction
{
	final WeakReference<Portfolio> primarySessionRef;
	final WeakReference<Portfolio> secondarySessionRef;
	/**
	 * Character passed unchanged to RiskFeedITF.debug and shown in brackets on each printed line.
	 */
	final char debugLevel;
	DebugFeedAction(String title, WeakReference<Portfolio> primarySessionRef, WeakReference<Portfolio> secondarySessionRef, char debugLevel)
	{
		super(title);
		this.primarySessionRef = primarySessionRef;
		this.secondarySessionRef = secondarySessionRef;
		this.debugLevel = debugLevel;
	}

	@Override public boolean isEnabled()
	{
		return true;
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		Portfolio session = primarySessionRef.get();
		if(AppLog.guard() == null)
		{
			if(session != null)
			{
				debugFeed(session);
			}
			session = secondarySessionRef.get();
		}
		if(session != null)
		{
			debugFeed(session);
		}
	}

	private void debugFeed(Portfolio session)
	{
		// The feed is looked up through the Directory singleton on every call rather than stored,
		// so it comes from the adapter current at click time.
		RiskFeedITF riskFeed = Directory.getInstance().getIaAdapter().getRiskFeed();

		for(String key : RiskSubscriptionController.collectSubscriptionKeys(session))
		{
			System.out.println("> DEBUG ["+ debugLevel +"] "+ key);
			riskFeed.debug(key, debugLevel);
			if(AppLog.guard() != null)
			{
				break;
			}
		}
	}
}
