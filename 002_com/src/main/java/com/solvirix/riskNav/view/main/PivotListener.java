package com.solvirix.riskNav.view.main;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.util.PositionInsertPanel;

/**
 * Listens to the Pivot Table when an event occurs
 *
 */
public interface PivotListener {

  /**
   * Invoked when the pivot panel's data is refreshed
   */
  public void onPivotUpdated(PivotTable table);

  /**
   * Invoked when the pivot table is cleared
   */
  public default void onPivotCleared(PivotTable table) {
  }

  /**
   * Invoked when the data is provided
   * */
  public void onDataUpdated(PositionInsertPanel panel);

  /**
   * Invoked when the data is cleared
   * */
  public default void onDataCleared(PositionInsertPanel panel) {
  }

}
