/*
 * Toggles an alarm's active state through the given alarm context when a tree node is
 * double-clicked.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.alarm.AlarmTreeNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

class OptionPortfolioTreeClickListener extends MouseAdapter
{
	final JTree tree;
	final AlarmContext model;
	final AlarmTreeDialog owner;
	
	OptionPortfolioTreeClickListener(AlarmTreeDialog owner, JTree tree, AlarmContext model)
	{
		this.owner = owner;
		this.tree = tree;
		this.model = model;
	}
	
	@Override
	public void mouseClicked(MouseEvent event)
	{
		// Only a click count of exactly 2 acts, so single and triple clicks are ignored.
		if (event.getClickCount() == 2)
		{
			TreePath path = tree.getPathForLocation(event.getX(), event.getY());
			// A null path means the click missed every node; nodes that are not AlarmTreeNode, or
			// that carry no alarm, are also skipped.
			if (path == null)
				return;
			Object node = path.getLastPathComponent();
			if (!(node instanceof AlarmTreeNode))
				return;
			AlarmGroup alarm = ((AlarmTreeNode)node).getValue();
			if (alarm != null)
				model.toggleActive(alarm);
		}
	}
}
