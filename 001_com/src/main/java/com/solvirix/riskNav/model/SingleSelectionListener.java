/*
 * Forwards a plotslicer setting's new value to the owning tab model as a one-entry map from slicer
 * ID to value. Changes that come from the tab model itself or from a flagged setting are dropped,
 * and dismissal does nothing.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.view.plotslicer.SelectionHandler;
import com.solvirix.riskNav.view.plotslicer.SlicerSetting;

import java.util.Collections;

/** Reacts to selection changes of a plotslicer setting. */
class SingleSelectionListener implements SelectionHandler {
  final TabModel owner;

  private SingleSelectionListener(TabModel owner0) {
    this.owner = owner0;
  }

  /**
   * @see SelectionHandler#onSelectionChanged(SlicerSetting, Object)
   */
  @Override
  public void onSelectionChanged(SlicerSetting set, Object src) {
    // A source equal to the owner is skipped, so the tab model's own updates aren't sent back to
    // it.
    if (src != this.owner && !set.isFlagged()) {
      this.owner.setSlicerValues(
          Collections.singletonMap(set.getSlicerId(), set.getValue()));
    }
  }

  /**
   * @see SelectionHandler#onDismissed()
   */
  @Override
  public void onDismissed() {
  }

  SingleSelectionListener(
          TabModel owner0, ContractNotifier marker) {
    this(owner0);
  }
}
