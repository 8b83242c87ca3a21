/*
 * Maps a click on the notification dialog's alarm table to an action on that row's AlarmGroup
 * through the dialog's alarm model, chosen by the column under the mouse. Column 0 toggles the
 * alarm, 2 hedges and 3 closes positions, 4 edits the single order and 5 the option-portfolio
 * query; column 1 and any other column do nothing.
 */
package com.solvirix.riskNav.view.alarm;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.PositionAlarm;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableMouseListener extends MouseAdapter
{
	final AlarmNotificationDialog owner;

	TableMouseListener(AlarmNotificationDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent event) 
	{
		Point p = event.getPoint();
		int column = AlarmNotificationDialog.getTable(owner).columnAtPoint(p);
		// Every list entry is assumed to be an AlarmGroup. Unlike the node table, a non-AlarmGroup entry is
		// not skipped.
		AlarmGroup alarm = AlarmNotificationDialog.getAlarms(owner).get(AlarmNotificationDialog.getTable(owner).rowAtPoint(p));
		PositionAlarm conditions = alarm.getCriteria();
		switch(column)
		{
			case 0:
				AlarmNotificationDialog.getAlarmModel(owner).toggleActive(alarm);
				break;

			case 2:
				// Hedging needs criteria that pass matchesPortfolio; closing in column 3 needs
				// criteria for which isAlarmActive returns true.
				if (conditions == null)
					break;
				if (!conditions.matchesPortfolio(AlarmNotificationDialog.getAlarmModel(owner)))
					break;
				conditions.hedgePosition(AlarmNotificationDialog.getAlarmModel(owner));
				break;

			case 3:
				if (conditions == null)
					break;
				if (!conditions.isAlarmActive(AlarmNotificationDialog.getAlarmModel(owner)))
					break;
				conditions.closePositions(AlarmNotificationDialog.getAlarmModel(owner));
				break;

			case 5:
				// Without a lock here, or without a single order in column 4, the click only logs
				// a warning instead of opening an editor.
				if (alarm.isLocked())
				{
					AlarmNotificationDialog.getAlarmModel(owner).editOptionPortfolioQuery(alarm);
				} else
				{
					LogWriter.Warn(owner, new Object[] {
						"\"Edit Option Portfolio Query\" button was showed to user while the alarm had no associated OP query", alarm
					});
				}
				break;

			case 4:
				if (alarm.hasSingleOrder())
				{
					AlarmNotificationDialog.getAlarmModel(owner).editSingleOrder(alarm);
				} else
				{
					LogWriter.Warn(this, new Object[] { "Order edit is not allowed in warning dialog for this alarm", alarm });
				}
				break;

			default:
				break;
		}
	}
}
