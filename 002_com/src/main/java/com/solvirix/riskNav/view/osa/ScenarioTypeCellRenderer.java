/*
 * Draws each ScenarioType in a list as a label whose text is the caption RiskNavConstants gives
 * for that type, and whose background DialogFactory sets from the row index.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import riskfeed.api.ScenarioScalar.ScenarioType;

/**
 * Renders {@link ScenarioType} list cells.
 */
class ScenarioTypeCellRenderer extends JLabelListCellRenderer<ScenarioType, DefaultListCellRenderer> {
	final ScenarioTypePanel panel;

	ScenarioTypeCellRenderer(ScenarioTypePanel panel, DefaultListCellRenderer delegateComponent) { 
		super(delegateComponent);
		this.panel = panel;
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends ScenarioType> list, ScenarioType value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The superclass call applies the selection and focus state; this line replaces whatever
		// text that call set.
		label.setText(RiskNavConstants.getScenarioTypeCaption(value));
		DialogFactory.setRowBackground(label, index);
		return label;
	}
}
