package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
class PositionNode implements ActionListener {
	final ReportMenu2 menu;

	PositionNode(ReportMenu2 owner) {
		menu = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The active state follows the indicative item's check mark; the second argument is always
		// false here.
		ReportMenu2.getContext(menu).getQuickDatabase().getSubscriptions().setRunning(ReportMenu2.getIndicativeItem(menu).isSelected(), 
																			false);	
	}
}
