/*
 * Swing hyperlink listener: when a link is clicked, it hands the link's description string to the
 * directory's IA adapter to open in a browser, and does nothing when the description is null.
 */
package com.solvirix.riskNav.ondemand;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import riskenv.Directory;

final class HyperlinkOpener
		implements HyperlinkListener
{
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Only activation events open links; hover and exit events are ignored.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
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
