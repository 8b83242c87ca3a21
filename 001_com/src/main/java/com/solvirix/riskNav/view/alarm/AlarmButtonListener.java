/*
 * Routes clicks from the six option-portfolio and single-order buttons of an AlarmPanel to the
 * panel's alarm context, acting on the alarm the panel shows. Sources are compared by identity;
 * the first matching button acts and returns, and an unknown source does nothing. Adding a query
 * while the alarm has a single order, or adding an order while it is locked, first asks for
 * confirmation through the IA adapter. The edit buttons never ask.
 */
package com.solvirix.riskNav.view.alarm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import riskenv.Directory;

class AlarmButtonListener implements ActionListener
{
	final AlarmPanel owner;
	
	AlarmButtonListener(AlarmPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == AlarmPanel.getAddOptPfButton(owner))
		{
			// Declining the confirmation leaves the alarm untouched, because sound is set only
			// after the check passes.
			if (AlarmPanel.getAlarmOf(owner).hasSingleOrder() && !Directory.getInstance().getIaAdapter().confirmOptionPfWithExistingOrderOfAlarm())
				return;
			AlarmPanel.getAlarmOf(owner).setSound(true);
			AlarmPanel.getAlarmContext(owner).editOptionPortfolioQuery(AlarmPanel.getAlarmOf(owner));
			return;
		}
		source = event.getSource();
		if (source == AlarmPanel.getEditOptPfButton(owner))
		{
			AlarmPanel.getAlarmContext(owner).editOptionPortfolioQuery(AlarmPanel.getAlarmOf(owner));
			return;
		}
		source = event.getSource();
		if (source == AlarmPanel.getRemoveOptPfButton(owner))
		{
			// Removal runs only for a locked alarm, and then only after the delete is confirmed;
			// the sound and popup flags are reset before the query is deleted.
			if (!AlarmPanel.getAlarmOf(owner).isLocked())
				return;
			if (!Directory.getInstance().getIaAdapter().confirmRiskNavDeleteOptionPortfolioQuery())
				return;
			AlarmPanel.getAlarmOf(owner).setSound(false);
			AlarmPanel.getAlarmOf(owner).setPopup(true);
			AlarmPanel.getAlarmContext(owner).deleteOptionPortfolioQuery(AlarmPanel.getAlarmOf(owner));
			return;
		}
		source = event.getSource();
		if (source == AlarmPanel.getAddOrderButton(owner))
		{
			if (AlarmPanel.getAlarmOf(owner).isLocked() && !Directory.getInstance().getIaAdapter().confirmOrderWithExistingOptionPfOfAlarm())
				return;
			AlarmPanel.getAlarmContext(owner).editSingleOrder(AlarmPanel.getAlarmOf(owner));
			return;
		}
		source = event.getSource();
		if (source == AlarmPanel.getEditOrderButton(owner))
		{
			AlarmPanel.getAlarmContext(owner).editSingleOrder(AlarmPanel.getAlarmOf(owner));
			return;
		}
		source = event.getSource();
		if (source == AlarmPanel.getRemoveOrderButton(owner))
			AlarmPanel.getAlarmContext(owner).removeSingleOrder(AlarmPanel.getAlarmOf(owner));
	}
}
