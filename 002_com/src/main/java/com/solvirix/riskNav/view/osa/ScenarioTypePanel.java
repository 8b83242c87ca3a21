package com.solvirix.riskNav.view.osa;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;

import riskfeed.api.ScenarioScalar.ScenarioType;

/**
 * Editor of the Type column of the custom scenario tables: a combo box of the ways a scenario
 * value applies (offset, percentage offset, explicit value), shown by their captions.
 */
class ScenarioTypePanel extends DefaultCellEditor {

	ScenarioTypePanel() {
		// Only these three types are offered, in this order.
		super(new JComboBox<ScenarioType>(new ScenarioType[] {
			ScenarioType.ABSOLUTE_OFFSET, ScenarioType.PERCENTAGE_OFFSET, ScenarioType.EXPLICIT_VALUE }));
		@SuppressWarnings("unchecked")
		JComboBox<ScenarioType> combo = (JComboBox<ScenarioType>) getComponent();
		combo.setRenderer(new ScenarioTypeCellRenderer(this, new DefaultListCellRenderer()));
		// Editing starts on the first click on the cell.
		setClickCountToStart(1);
	}
}
