/*
 * A combo-box cell editor that, before returning its component, switches the panel's aggregation
 * model to the risk measure of the rule in the row being edited, so the combo offers only the
 * methods that fit that measure.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.riskNav.model.alarm.AlarmCondition;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

class AlarmTableCellEditor extends DefaultCellEditor {
	
	final AlarmPanel owner;
	
	AlarmTableCellEditor(AlarmPanel owner, JComboBox comboBox) {
		super(comboBox);
		this.owner = owner;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, 
	                   int row, int column) {
		// Table rows map to rules by index; with no alarm loaded, the combo keeps whatever list it
		// last had.
		if (AlarmPanel.getAlarmOf(owner) != null){
			AlarmCondition rule = AlarmPanel.getAlarmOf(owner).getRule(row);
			AlarmPanel.getGreekModel(owner).updateForMeasure(rule.getMeasure());
		}
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
