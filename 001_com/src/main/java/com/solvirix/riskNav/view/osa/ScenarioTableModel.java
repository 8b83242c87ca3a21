/*
 * Table model over the owner's scenario list: one row per scenario key, the owner's fixed columns
 * first, then a value column and a type column. Reads and writes go through the owner's scalar
 * lookup. An edit that differs from the untouched value or the old type records the key in the
 * owner's changed-value or changed-type set, which the value and type renderers use to colour
 * those cells.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import javax.swing.table.AbstractTableModel;

import ji18n.RiskNavLanguage;

import riskfeed.api.ScenarioScalar;
import riskfeed.api.ScenarioScalar.ScenarioType;

/** a {@link TableModel} of the scenario values and types
 *
 */

class ScenarioTableModel extends AbstractTableModel 
{	
	
	ScenarioTableModel(OsaColumnModel outerClass) 
	{ owner = outerClass; }

	final OsaColumnModel owner;
	
	
	@Override
	public String getColumnName(int column)
	{
		if (column < owner.getFixedColumnCount())
			return owner.getFixedColumnName(column);
		else switch (column - owner.getFixedColumnCount())
		{
		case 0 : return owner.getValueColumnName();
		case 1 : return RiskNavLanguage.getInstance().getText("RiskNav.Type");
		default :
		}
		return super.getColumnName(column);
	}
	
	
	@Override
	public int getColumnCount()
	{
		return OsaColumnModel.getScenarioColumnCount(owner);
	}

	@Override
	public int getRowCount()
	{
		return OsaColumnModel.getScenarios(owner).size();
	}
	
	@Override
	public Object getValueAt(int row, int column)
	{
		Object key = OsaColumnModel.getScenarios(owner).get(row);
		
		if (column < owner.getFixedColumnCount())
			return Messages.localize(owner.getFixedCellValue(key, column));
		
		ScenarioScalar sc = owner.getScalar(key);
		
		// Offset 0 is the value column; any other offset past the fixed columns returns the type.
		switch (column - owner.getFixedColumnCount())
		{
		case 0 : return sc.getUntouchedValue();
		default : return sc.getType();
		}
	}
	
	
	@Override
	public Class<?> getColumnClass(int column)
	{
		if (column < owner.getFixedColumnCount())
			return String.class;	// fixed columns hold text
		
		switch (column - owner.getFixedColumnCount())
		{
		case 0 : return Double.class;
		case 1 : return ScenarioType.class;
		default :
		}
		return super.getColumnClass(column);
	}
	
	@Override
	public boolean isCellEditable(int row, int column)
	{
		// These positions line up with the fixed-count offsets used in setValueAt only while the
		// column count is the fixed count plus two.
		if (column == getColumnCount() - 2)	// second to last column is value
			return true;
		if (column == getColumnCount() - 1)	// last column is type
			return owner.isRowEditable(row);
		
		return false;
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int column)
	{
		Object key = OsaColumnModel.getScenarios(owner).get(row);	// scenario
		
		ScenarioScalar sc = owner.getScalar(key);	// old object
		// The old scalar is not modified; a copy holding its type and untouched value is edited
		// and then stored.
		ScenarioScalar newSc = new ScenarioScalar(sc.getType(), sc.getUntouchedValue());
		
		if (column == owner.getFixedColumnCount())
		{
			try
			{
				// Text that does not parse, such as "1,5", is logged as a warning, and the
				// unedited copy is still stored.
				double v = Double.parseDouble(aValue.toString());
				newSc.setValue(v);
				
				// Compared with the untouched value, so entering 0.25 over an untouched 0.25
				// records no change.
				if (v != sc.getUntouchedValue())
					OsaColumnModel.getChangedValueRows(owner).add(key);
			}
			catch (Exception ex)
			{
				LogWriter.Warn(this, ex);
			}
		}
		else if (column == owner.getFixedColumnCount() + 1)
		{
			ScenarioType st = (ScenarioType) aValue;
			newSc.setType(st);
			
			if (st != sc.getType())
				OsaColumnModel.getChangedTypeRows(owner).add(key);
		}
		
		owner.setScalar(key, newSc);
	}
}
