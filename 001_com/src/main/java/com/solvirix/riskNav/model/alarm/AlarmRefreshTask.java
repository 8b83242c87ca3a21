package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.util.List;

/**
 * 
 *  This class is used for refreshing the Alarms
 */
class AlarmRefreshTask implements Runnable 
{
  final RiskNavContext session;
  final OlapModel grid;
  final List rows;
  final AlarmManager owner;

  AlarmRefreshTask(AlarmManager manager, RiskNavContext s, OlapModel g, List r) 
  {
    owner = manager;
    session = s;
    grid = g;
    rows = r;
  }
  /**
   * Updates the grid with the rows if the session is ready.
   */
  @Override
  public void run() {
    // Does nothing unless the session is ready; the session is closed even when there is no grid
    // to update.
    if (!session.isReady())
      return;
    session.close();
    if (grid == null)
      return;
    // Rows are applied before the refresh so the redraw shows them.
    grid.updateRows(rows);
    grid.refresh();
  }
}
