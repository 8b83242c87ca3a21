/*
 * Runs DebugShortcuts.dumpTps for the primary portfolio and then the secondary one, both held by
 * weak references. When AppLog.guard() returns null and the primary has been collected, nothing
 * runs. A collected secondary stops the action after the primary's dump.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class ClearSessionAction extends AbstractAction
{
	final WeakReference<Portfolio> primarySessionRef;
	final WeakReference<Portfolio> secondarySessionRef;
	ClearSessionAction(String title, WeakReference<Portfolio> primarySessionRef, WeakReference<Portfolio> secondarySessionRef)
	{
		super(title);
		this.primarySessionRef = primarySessionRef;
		this.secondarySessionRef = secondarySessionRef;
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
			if(session == null)
			{
				return;
			}
			DebugShortcuts.dumpTps(session);
			// The same variable is reused, so the second null check and dump below apply to the
			// secondary portfolio.
			session = secondarySessionRef.get();
		}

		if(AppLog.guard() == null)
		{
			if(session == null)
			{
				return;
			}
		}
		DebugShortcuts.dumpTps(session);
	}
}
