/*
 * Restores the pivot table scroll position saved for the selected tab. It does so only when the
 * main view exists, a tab category is selected, and that category says its scroll state should be
 * kept.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.util.RiskNavConstants;

class ScrollStateTask implements Runnable
{
  final RiskNavFrame owner;

  ScrollStateTask(RiskNavFrame owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    if (RiskNavFrame.getMainView(owner) == null) return;
    RiskNavConstants.TabCategory tabCategory = RiskNavFrame.getMainView(owner).getSelectedTabCategory();
    if (tabCategory == null || !tabCategory.isScrollstateShouldBeReserved()) return;
    int scroll = RiskNavFrame.getMainView(owner).getScrollPosition(tabCategory);
    // Any value below zero skips the restore.
    if (scroll > -1)
    {
      owner.getPivotTable().restoreScrollPosition(scroll);
    }
  }
} // ScrollStateTask
