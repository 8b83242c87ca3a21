/*
 * Table model over Guard's row objects: the first getLevelCount() columns show level text from the
 * owner, followed by a value column and a type column backed by each row's ScenarioScalar.
 * setValueAt never edits a scalar in place; it builds a copy, changes it and hands it back through
 * owner.setScalar, recording rows whose value or type differ in Guard's changedRows or typeChanges
 * sets, which the renderers read to color cells.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.FieldEditor;
import com.solvirix.riskNav.util.TextUtils;

import javax.swing.table.AbstractTableModel;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;
import riskfeed.api.ScenarioScalar.ScenarioType;

class ScenarioTableModel extends AbstractTableModel
{
	private final Guard owner;


	ScenarioTableModel(Guard owner)
	{
		this.owner = owner;
	}


	@Override
	public String getColumnName(int column)
	{
		String[] flags = Guard.flags();

		// With flags, level columns take titles from the owner; the rest map by offset, e.g. with
		// 2 levels column 2 gets owner.getTitle() and column 3 the translated type label.
		if (
			flags != null ?
				column < owner.getLevelCount() :
				false)
			return owner.getColumnTitle(column);

		switch ((column - owner.getLevelCount()))
		{
			case 0:
				return owner.getTitle();
			case 1:
				return RiskNavLanguage.getInstance().translate("RiskNav.Type");
			default:
				return
					super.getColumnName(column);
		}
	}


	@Override
	public int getColumnCount()
	{
		return Guard.columnCount(owner);
	}


	@Override
	public int getRowCount()
	{
		return Guard.rows(owner).size();
	}


	@Override
	public Object getValueAt(int row, int column)
	{
		Object paramObject = Guard.rows(owner).get(row);

		// E.g. with 2 levels, columns 0 and 1 give level text, column 2 the untouched value and
		// later columns the type.
		if (column < owner.getLevelCount())
			return TextUtils.toText(owner.getCellText(paramObject, column));

		ScenarioScalar scalar = owner.getScalar(paramObject);

		if (column - owner.getLevelCount() == 0)
			return scalar.getUntouchedValue();
		else
			return scalar.getType();
	}


	@Override
	public Class<?> getColumnClass(int column)
	{
		String[] flags = Guard.flags();

		if (
			flags != null ?
				column < owner.getLevelCount() :
				false)
			return String.class;

		switch ((column - owner.getLevelCount()))
		{
			case 0:
				return Double.class;
			case 1:
				return ScenarioScalar.ScenarioType.class;
			default:
				return
					super.getColumnClass(column);
		}
	}


	@Override
	public boolean isCellEditable(int row, int column)
	{
		String[] flags = Guard.flags();
		// With flags, the second-to-last column is always editable and the last one when owner
		// allows the row; without flags only the second-to-last column is checked against
		// owner.isCellEditable.
		int editableColumn = getColumnCount() - 2;

		if (flags != null)
		{
			if (column == editableColumn)
				return true;

			editableColumn = getColumnCount() - 1;
		}

		return
			column == editableColumn ?
				owner.isCellEditable(row) :
				false;
	}


	@Override
	public void setValueAt(Object paramObject1, int row, int column)
	{
		String[] flags = Guard.flags();
		Object localObject1 = Guard.rows(owner).get(row);
		ScenarioScalar scalar = owner.getScalar(localObject1);
		// The copy starts from the untouched value, so an edit is compared against it and the
		// stored scalar changes only through setScalar.
		ScenarioScalar clone = new ScenarioScalar(scalar.getType(), scalar.getUntouchedValue());

		if (flags != null && column == owner.getLevelCount())
			try
			{
				String doubleString = FieldEditor.normalize(paramObject1.toString(), true);

				// A null from normalize ends the edit with the row unchanged.
				if (doubleString == null)
					return;

				double value = Double.parseDouble(doubleString);

				// store negative zero as plain zero
				value = value == -0.0d ?
					0.0d :
					value;
				clone.setValue(value);

				// Only a value that differs from the untouched one marks the row for
				// ScenarioNameRenderer's highlight.
				if (value != scalar.getUntouchedValue())
					Guard.changedRows(owner).add(localObject1);
			}
			catch (Exception ex)
			{
				// Parse failures are logged; the unmodified copy is still stored by setScalar
				// below.
				LogWriter.Warn(this, new Object[] {
					ex
				});
			}
		else
		{
			// Without flags the type column is the first after the levels; with flags it follows
			// the value column.
			int typeColumn = flags == null ?
				owner.getLevelCount() :
				owner.getLevelCount() + 1;

			if (column == typeColumn)
			{
				ScenarioScalar.ScenarioType scenarioType = (ScenarioScalar.ScenarioType)paramObject1;
				clone.setType(scenarioType);

				if (flags == null)
					return;

				// A differing type marks the row for ScenarioTypeRenderer's highlight.
				if (scenarioType != scalar.getType())
					Guard.typeChanges(owner).add(localObject1);
			}
		}

		owner.setScalar(localObject1, clone);
	}
}
