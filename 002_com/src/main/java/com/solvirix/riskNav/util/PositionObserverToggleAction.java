/*
 * Action that is enabled only when the system property
 * risknav.debug.regressiontest.positionobserver is exactly "true". A missing property counts as
 * "false".
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PositionObserverToggleAction extends AbstractAction
{
	PositionObserverToggleAction(String title)
	{
		super(title);
	}

	@Override public boolean isEnabled()
	{
		String enabled = System.getProperty("risknav.debug.regressiontest"+".positionobserver", "false");
		return "true".equals(enabled);
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		if(!isEnabled())
		{
			return;
		}
	}

}
