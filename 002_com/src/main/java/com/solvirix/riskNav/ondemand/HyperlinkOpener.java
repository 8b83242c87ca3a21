package com.solvirix.riskNav.ondemand;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import riskenv.Directory;

/**
 * Opens activated hyperlinks from the yield report in the external browser using the link
 * description.
 */
final class HyperlinkOpener
		implements HyperlinkListener
{
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// The activation filter applies only when the threshold is zero; otherwise hover events
		// open links too.
		if (MarginSensitivityParser.getThreshold() == 0)
		{
			if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
		}
		String desc = e.getDescription();
		if (desc != null) {
			Directory.getInstance().getIaAdapter().openUrlInBrowser(desc);
		}
	}
}
