package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.AxisModelIf.OS;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.rdbms.IndustryRiskManager;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

import riskfeed.api.IndustryGroup;

/**
 * The TableModel providing data for a JTable showing the industry/sector
 * classifications of a selection of contracts (denoted by an underlying
 * contract), and updating their definitions.
 */
public class IndustryTableModel extends AbstractTableModel implements Observer
{
	// column indices
	public static final int underlyingColumn = 0;
	public static final int nonstandardColumn = 1;
	public static final int sectorColumn = 2;
	public static final int groupColumn = 3;
	public static final int subgroupColumn = 4;
	
	// number of columns
	private static final int numColumns = subgroupColumn + 1;
	
	// data rows
	private List<IndustryEntry> rows = new ArrayList<>();
	
	// cached counts of contract assignments
	private Map<ContractID,Integer> contractCounts = new HashMap<>();
		

	// the app
	private final RiskNavHost app;
	
	// sort order and column
	private OS sortOrder = OS.ASC;
	private int sortColumn = underlyingColumn;
	

	
	/**
	 * Constructs the model
	 */
	public IndustryTableModel(RiskNavHost app)
	{
		this.app = app;
		
		// Every notification from the data source reloads all rows, so edits saved elsewhere show
		// up here.
		app.getDataSource().addObserver( this);
	}


	@Override
	public int getColumnCount()
	{
		return numColumns;
	}

	
	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	
	@Override
	public Class<?> getColumnClass( int colIdx)
	{
		return String.class;
	}
	
	
	@Override
	public Object getValueAt( int rowIdx, int colIdx)
	{
		IndustryEntry e = rows.get( rowIdx);
		
		switch (colIdx)
		{
			case underlyingColumn:
				return e.getKey().getUnderlyingName();
			
			case nonstandardColumn:
				// Active entries are the nonstandard ones and are flagged with "*".
				return e.isActive() ? "*" : "";
			
			case sectorColumn:
				return e.getGroup().getSector();
				
			case groupColumn:
				return e.getGroup().getGroup();

			case subgroupColumn:
				return e.getGroup().getSubgroup();
				
			default:
				return "";
		}
	}

	
	@Override
	public String getColumnName( int colIdx)
	{
		switch (colIdx)
		{
			case underlyingColumn:
				return RiskNavLanguage.getInstance().getString("RiskNav.Underlying");
				
			case nonstandardColumn:
				// This column has no header text; its tooltip gives the meaning.
				return "";
				
			case sectorColumn:
				return RiskNavLanguage.getInstance().getString("RiskNav.IndustryTable.SectorColumn");

			case groupColumn:
				return RiskNavLanguage.getInstance().getString("RiskNav.IndustryTable.GroupColumn");

			case subgroupColumn:
				return RiskNavLanguage.getInstance().getString("RiskNav.IndustryTable.SubgroupColumn");

			default:
				return "";
		}
	}

	
	/**
	 * Returns a tooltip for col header
	 */
	public String getColumnTooltip( int colIdx)
	{
		// A column index not listed below gets no tooltip (null).
		String out = null;
		
		switch (colIdx)
		{
			case underlyingColumn:
			case sectorColumn:
			case groupColumn:
			case subgroupColumn:
				out = getColumnName( colIdx);
				break;
				
			case nonstandardColumn:
				out = RiskNavLanguage.getInstance().getString("RiskNav.IndustryTable.NonstandardValuesTooltip");
				break;
		}
		
		return out;
	}
	
	
	/**
	 * Loads records from database
	 */
	public void reload()
	{
		RiskDatabase db = app.getDataSource();
		IndustryRiskManager man = (db == null ? null : db.getSummaryTable());
		
		// With no data source or summary table, the rows and counts stay as they were and no
		// change event fires.
		if (man == null)
			return;
		
		// The rows arrive already sorted by the current sort column and order. Sort changes take
		// effect only on the next reload.
		rows = man.getIndustryRecords( sortColumn, sortOrder);
		// These counts drive isDuplicated and logDuplicates, and are refreshed together with the
		// rows.
		contractCounts = man.getContractIndustries();
		
		fireTableDataChanged();
	}
	
	
	/**
	 * Marks the app as busy
	 */
	public void setBusy()
	{
		app.setConnected( true);
	}

	
	@Override
	public boolean isCellEditable( int row, int col)
	{
		switch (col)
		{
			case sectorColumn:
			case groupColumn:
			case subgroupColumn:
				return true;
		}
			
		return false;
	}


	@Override
	public void setValueAt( Object val, int row, int col)
	{
		IndustryEntry e = rows.get( row);
		RiskDatabase db = app.getDataSource();
		
		if (db == null)
			return;
		
		// get current values
		String sector = e.getGroup().getSector();
		String group = e.getGroup().getGroup();
		String subgroup = e.getGroup().getSubgroup();
		
		// val must be non-null.
		String newVal = val.toString();
		
		// apply the new value to the edited column, clearing the lower levels
		switch (col)
		{
			case sectorColumn:
				// An unchanged value returns before the entry is marked nonstandard or written.
				if (sector.equals( newVal))
					return;
				sector = newVal;
				// The levels form a hierarchy, so a new sector also clears group and subgroup.
				group = subgroup = "";
				break;
				
			case groupColumn:
				if (group.equals( newVal))
					return;
				group = newVal;
				subgroup = "";
				break;
				
			case subgroupColumn:
				if (subgroup.equals( newVal))
					return;
				subgroup = newVal;
				break;
				
			default:
				break;
		}
		
		// mark "e" as a nonstandard industry
		e.setReady( !e.isActive());
		// Must stay after setReady, which reads the old active flag. Ready is true only when this
		// edit first turns a standard entry nonstandard.
		e.setActive( true);
		e.setGroup( new IndustryGroup( sector, group, subgroup));
		
		// update it in the db table
		try
		{
			IndustryRiskManager man = db.getSummaryTable();
			
			// The entry has already been changed in memory at this point, but nothing is written
			// and no event fires.
			if (man == null)
				return;
			
			// An IllegalArgumentException here is reported as a sector conflict. The in-memory
			// entry keeps the new values and no update event fires.
			man.addRecord( e);
			
			fireTableCellUpdated( row, col);
			
			// The counterpart of setBusy, which passes true.
			app.setConnected( false);
		}
		catch (IllegalArgumentException ex)
		{
			showDuplicateError( e.getKey().getUnderlyingName(), sector);
		}
	}

	
	/**
	 * @return true if row at index is a non-standard industry
	 */
	public boolean isNonstandard( int row)
	{
		// Negative indices (no selection) and indices past the end count as standard.
		return row <= -1 || row >= rows.size() ? false :
			rows.get( row).isActive();
	}
	
	
	/**
	 * @return true if row at index has a unit that appears in multiple entries
	 */
	public boolean isDuplicated( int row)
	{
		if (row <= -1 || row >= rows.size())
			return false;
		
		ContractID id = rows.get( row).getKey().getContractId();
		
		Integer idCount = contractCounts.get( id);
		
		// A contract with no cached count, or a count of 1, is not duplicated.
		return (idCount != null && idCount > 1);
	}
	
	
	/**
	 * Returns row at the selected (model, not view) index, if any
	 */
	public IndustryEntry getRow( int row)
	{
		return row <= -1 || row >= rows.size() ? null :
			rows.get( row);
	}
	
	
	public OS getSortOrder()
	{
		return sortOrder;
	}

	
	public void setSortOrder( OS sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	
	public int getSortColumn()
	{
		return sortColumn;
	}

	
	/**
	 * Changes the sort column; a new column resets the sort order
	 */
	public void setSortColumn( int newSortColumn)
	{
		if (newSortColumn != sortColumn)
		{
			// Switching columns resets the order to NONE, not ASC. Picking the same column keeps
			// the order. Neither change reloads.
			sortOrder = OS.NONE;
			
			sortColumn = newSortColumn;
		}
	}


	@Override
	public void update( Observable o, Object arg)
	{
		reload();
	}
	
	
	public void save()
	{
		RiskDatabase db = app.getDataSource();
		
		db.getSummaryTable().clear();
		
		app.setConnected( false);
	}
	
	
	/**
	 * Removes the contract of the row at the given index from the summary table
	 */
	public void deleteRow( int row)
	{
		// A negative index (no selection) does nothing.
		if (row <= -1)
			return;
		
		RiskDatabase db = app.getDataSource();

		db.getSummaryTable().removeContract( getRow( row).getKey().getContractId());
		
		app.setConnected( false);
	}

	
	/**
	 * Displays the error message that the given industry definition would conflict with an existing entry.
	 * @param conId - the conId that would conflict with the existing unit
	 * @param sector - the sector
	 */
	public void showDuplicateError( String conId, String sector)
	{
		// The dialog result is ignored, so either button just closes it. The second argument is
		// the underlying name passed in from setValueAt.
		JOptionPane.showConfirmDialog( Directory.getInstance().getIaAdapter().getTopmostWindow(),
				Messages.format( "SectorError", new Object[]{ sector, conId}),
				RiskNavLanguage.getInstance().getString( "RiskNav.DuplicatedIndustrySectorTitle"), JOptionPane.OK_CANCEL_OPTION);
	}

	
	/**
	 * Logs a line indicating which symbols/conids exist in more than one industry definition, or states that all are clean.
	 */
	public void logDuplicates()
	{
		// Reload first so the counts match the database.
		reload();
		
		StringBuilder sb = new StringBuilder();
		
		// HashMap order is unspecified, so the logged order can vary.
		for (Map.Entry<ContractID,Integer> entry : contractCounts.entrySet())
		{
			if (entry.getValue() > 1)
			{
				// Each duplicate is written as "id/count; ", e.g. two duplicates log as "A/2;
				// B/3".
				sb.append( entry.getKey());
				sb.append( "/");
				sb.append( entry.getValue());
				sb.append( "; ");
			}
		}
		
		String res = "only single industry records";
		
		if (sb.length() > 0)
		{
			// remove trailing "; "
			sb.setLength( sb.length() - 2);
			res = sb.toString();
		}

		LogWriter.Info( this, new Object[]{ "Industry def. state", res});
	}
}
