/*
 * After the alarm table dialog closes, removes its table model as a listener from every tree model
 * the alarm model lists, so the closed table gets no further tree events; each listed model must
 * be a DefaultTreeModel.
 */
package com.solvirix.riskNav.view.alarm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;

class AlarmWindowClosedListener extends WindowAdapter
{
	final AlarmTableDialog owner;
	
	AlarmWindowClosedListener(AlarmTableDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void windowClosed(WindowEvent event)
	{
		Iterator iterator = AlarmTableDialog.getAlarmModel(owner).getTreeModels().iterator();
		while (iterator.hasNext())
		{
			DefaultTreeModel model = (DefaultTreeModel)iterator.next();
			model.removeTreeModelListener(AlarmTableDialog.getTableModel(owner));
		}
	}
}
