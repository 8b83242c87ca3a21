/*
 * Keeps the y auto ranges of several price scan charts in step. Charts are held through weak
 * references, so a collected chart drops out without being unregistered, and every loop skips
 * cleared references. applySharedRange merges the ranges of the visible charts and pushes the
 * union to every live chart, hidden ones included. Turning the feature off hands each chart back
 * its own bounds.
 */
package com.solvirix.riskNav.view.legend;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jfree.data.Range;

public class AutoRangeManager
{
  private final List<WeakReference<PriceScanChart>> charts = new LinkedList();
  private boolean autoRangeEnabled = true;
  
  // Enabling applies the shared range, disabling restores each chart's own bounds
  public void setAutoRangeEnabled(boolean enabled)
  {
    if (enabled == this.autoRangeEnabled) {
      return;
    }
    this.autoRangeEnabled = enabled;
    
    if (this.autoRangeEnabled) {
      applySharedRange();
      return;
    }
    for (WeakReference<PriceScanChart> ref : this.charts)
    {
      PriceScanChart chart = ref.get();
      if (chart != null) {
        chart.restoreAutoRangeBounds();
      }
    }
  }
  
  public void register(PriceScanChart chart)
  {
    this.charts.add(new WeakReference(chart));
  }
  
  // Gives every chart the combined range of all visible charts
  public void applySharedRange()
  {
    // With zero or one registered chart there is nothing to share, so each chart keeps its own
    // range.
    if ((!this.autoRangeEnabled) || (this.charts.size() <= 1)) {
      return;
    }
    // Starting from the extremes lets min and max adopt the first real range; for example, visible
    // ranges [2, 5] and [3, 8] merge to [2, 8].
    double lower = Double.MAX_VALUE;
    double upper = -1.7976931348623157E308D;
    for (WeakReference<PriceScanChart> ref : this.charts)
    {
      PriceScanChart chart = ref.get();
      if ((chart == null) || (!chart.isVisible())) {
        continue;
      }
      Range newRange = chart.getAutoRange();
      if (newRange != null)
      {
        lower = Math.min(lower, newRange.getLowerBound());
        upper = Math.max(upper, newRange.getUpperBound());
      }
    }
    for (WeakReference<PriceScanChart> ref : this.charts)
    {
      PriceScanChart chart = ref.get();
      if (chart != null) {
        chart.setAutoRangeBounds(lower, upper);
      }
    }
  }
  
  public void clear()
  {
    this.charts.clear();
  }
  
  public void unregister(PriceScanChart chart)
  {
    Iterator<WeakReference<PriceScanChart>> it = this.charts.iterator();
    while (it.hasNext())
    {
      WeakReference<PriceScanChart> ref = (WeakReference)it.next();
      // Matching is by identity; only the first match is removed, and cleared references are left
      // in the list.
      if (ref.get() == chart)
      {
        it.remove();
        break;
      }
    }
  }
}
