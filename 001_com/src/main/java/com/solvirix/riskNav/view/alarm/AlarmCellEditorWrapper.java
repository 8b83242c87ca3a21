/*
 * Wraps another TableCellEditor and forwards every call to it unchanged, except the one that
 * builds the editor component. There the value JTable passes in is replaced by the value of the
 * shown alarm's rule for that row, read at the alarm context's current operator index, so the
 * editor opens on the rule's value rather than the table model's value.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.riskNav.model.alarm.AlarmCondition;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

class AlarmCellEditorWrapper implements TableCellEditor
{
	final AlarmPanel owner;
	final TableCellEditor delegate;
	
	AlarmCellEditorWrapper(AlarmPanel owner, TableCellEditor delegate)
	{
		this.owner = owner;
		this.delegate = delegate;
	}
	
	@Override
	public boolean stopCellEditing()
	{
		return delegate.stopCellEditing();
	}
	
	@Override
	public boolean shouldSelectCell(EventObject paramEventObject)
	{
		return delegate.shouldSelectCell(paramEventObject);
	}
	
	@Override
	public void removeCellEditorListener(CellEditorListener paramCellEditorListener)
	{
		delegate.removeCellEditorListener(paramCellEditorListener);
	}
	
	@Override
	public boolean isCellEditable(EventObject paramEventObject)
	{
		return delegate.isCellEditable(paramEventObject);
	}
	
	@Override
	public Object getCellEditorValue()
	{
		return delegate.getCellEditorValue();
	}
	
	@Override
	public void cancelCellEditing()
	{
		delegate.cancelCellEditing();
	}
	
	@Override
	public void addCellEditorListener(CellEditorListener paramCellEditorListener)
	{
		delegate.addCellEditorListener(paramCellEditorListener);
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Needs the panel to hold an alarm and row to be a valid rule index; the incoming value
		// argument is not used.
		AlarmCondition rule = owner.getAlarmOf(owner).getRule(row);
		return delegate.getTableCellEditorComponent(table, rule.valueFor(owner.getAlarmContext(owner).getOperatorIndex()), isSelected, row, column);
	}
}
