/*
 * Adapts the GUI tools' CalendarPanelIf to CalendarPanel by passing setDate and getComponent
 * straight on to the wrapped panel.
 */
package com.solvirix.riskNav.util;

import java.util.Date;

import javax.swing.JComponent;

import riskenv.ia.GuiToolsIf.CalendarPanelIf;

/** Wraps a calendar panel of the GUI tools. */
final
class CalendarPanelHandle implements CalendarPanel {
	final CalendarPanelIf panel;

	CalendarPanelHandle( CalendarPanelIf panel) {
		this.panel = panel;
	}

	@Override																//CalendarPanel
	public void setDate( Date date) {
		panel.setDate( date);
	}

	@Override																//CalendarPanel
	public JComponent getComponent() {
		return panel.getComponent();
	}
}
