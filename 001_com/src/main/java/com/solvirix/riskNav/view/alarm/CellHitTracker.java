/*
 * Records the last table cell and mouse state for hit tracking; -1 in row or column means no cell,
 * and the state starts as Up.
 */
package com.solvirix.riskNav.view.alarm;

final class CellHitTracker
{
	private int row = -1;
	private int column = -1;
	private AlarmListTableHelper.MouseState state;

	CellHitTracker()
	{
		state = AlarmListTableHelper.MouseState.Up;
	}

	public boolean sameAs(CellHitTracker other) 
	{
		if (other == null)
			return false;
		// Equal only if row, column and mouse state all match; null is never equal.
		return row == other.row && column == other.column && state == other.state;
	}

	public void copyFrom(CellHitTracker other) 
	{
		row = other.row;
		column = other.column;
		state = other.state;
	}

	/**
	 * The argument order is column then row; a tracker with no cell matches nothing.
	 */
	public boolean matchesCell(int column_, int row_) 
	{
		return hasRow() && column == column_ && row == row_;
	}

	private boolean hasRow() 
	{
		return row != -1 && column != -1;
	}


	static AlarmListTableHelper.MouseState setState(CellHitTracker aThis, AlarmListTableHelper.MouseState x) 
	{
		return aThis.state = x;
	}

	static int setColumn(CellHitTracker aThis, int x) 
	{
		return aThis.column = x;
	}

	static int setRow(CellHitTracker aThis, int x) 
	{
		return aThis.row = x;
	}

	static AlarmListTableHelper.MouseState getState(CellHitTracker aThis) 
	{
		return aThis.state;
	}
}
