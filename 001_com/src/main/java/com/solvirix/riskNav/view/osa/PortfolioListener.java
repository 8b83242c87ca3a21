/*
 * Handles portfolio events for an OsaPanel2. It detaches itself once the real portfolio is closed.
 * On OSA resume or suspend it clears or sets the owner's custom-selected flag, enables any custom
 * button and lays out and repaints the owner again.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;

import java.util.Set;

class PortfolioListener implements PortfolioListenerIf
{
	@Override
	public void onPortfolioEvents(Portfolio source, Set<PoEvent> events)
	{
		// Detaching does not end this call: the rest of the same event set is still handled below.
		if (PoEvent.isRealPfClosed(source, events))
		{
			source.removePortfolioListener(this);
		}

		if (events.contains(PoEvent.OSA_PF_RESUMED))
		{
			OsaPanel2.setCustomSelectedFor(owner, false);
			if (OsaPanel2.getCustomButtonFor(owner) != null)
				OsaPanel2.getCustomButtonFor(owner).setEnabled(true);
			owner.revalidate();
			owner.repaint();
		}

		// Suspend also enables the custom button; only the custom-selected flag differs from the
		// resume case.
		if (events.contains(PoEvent.OSA_PF_SUSPENDED))
		{
			OsaPanel2.setCustomSelectedFor(owner, true);
			if (OsaPanel2.getCustomButtonFor(owner) != null)
				OsaPanel2.getCustomButtonFor(owner).setEnabled(true);
			owner.revalidate();
			owner.repaint();
		}
	}

	final OsaPanel2 owner;
	PortfolioListener(OsaPanel2 owner)
	{
		this.owner = owner;
	}
}
