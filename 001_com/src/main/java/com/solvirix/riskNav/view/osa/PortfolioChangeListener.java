package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.Portfolio;

import java.util.Set;

/** Reacts to events on the currently selected portfolio. 
 * While the panel is visible, the events are passed on to the card of the current tab category. 
 * Once the real portfolio is closed, the listener removes itself.
 */

class PortfolioChangeListener implements PortfolioListenerIf 
{

	/**
	 * Forwards portfolio events to the card of the current tab category while the panel is
	 * visible.
	 */
	PortfolioChangeListener(OsaPanel outerClass) 
	{	owner = outerClass;	}
	
	final OsaPanel owner;
	
	@Override
	public void onPortfolioEvents(Portfolio pf, Set<PoEvent> events) 
	{	
		if (OsaPanel.isVisibleOf(owner))
		{
			if (OsaPanel.getPortfolioOf(owner) != null)
			{
				// A missing card for the category drops the events silently.
				OsaPanel2 panel = OsaPanel.getCardFor(owner, OsaPanel.getPortfolioOf(owner).getTabDataSource().getTabCategory());
				if (panel != null) panel.onPortfolioEvents(events);
			}
		}
		// Checked even when the panel is hidden, so the listener is always removed once the real
		// portfolio closes.
		if (PortfolioListenerIf.PoEvent.isRealPfClosed(pf, events)) 
			pf.removeListener(this);
	}
}
