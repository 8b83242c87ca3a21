/*
 * Replaces the chart panel's default popup with the pie options menu, which is built once from a
 * PieChartMenu bound to the owning panel's plot. createPopupMenu moves that menu's items into a
 * plain popup. displayPopupMenu refreshes their labels before each showing so they reflect the
 * current plot.
 */
package com.solvirix.riskNav.pie;

import com.ib.jolt.util.log.LogWriter;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

class PieChartDisplay
extends ChartPanel
{
    JPopupMenu popupMenu;
    /**
     * Kept after its items move into popupMenu, because its fields still point to those items and
     * refreshItems relabels them through it.
     */
    PieChartMenu menu;
    final PieChartPanel owner;

    PieChartDisplay(PieChartPanel owner2, JFreeChart chart)
    {
      super(chart);
      this.owner = owner2;
    }

    @Override
    protected JPopupMenu createPopupMenu(boolean properties, boolean copy, boolean save, boolean print)
    {
int[] arr = PieChartPanel.getFlags();
      PieChartDisplay localPiePanelDisplay = this;
      if(arr == null)
      {
        if (this.menu == null)
        {
          this.menu = new PieChartMenu();
          this.menu.setModel(PieChartPanel.plotOf(this.owner));
          this.popupMenu = new JPopupMenu();
          // The menu's first sub-element is its own popup, whose sub-elements are the items;
          // adding each one to popupMenu detaches it from that popup, since a Swing component has
          // only one parent.
          MenuElement[] items = this.menu.getSubElements()[0].getSubElements();
          for (MenuElement item : items)
          {
            if(arr != null)
            {
            return this.popupMenu;
            }
            this.popupMenu.add((JMenuItem)item);
          }
        }
        localPiePanelDisplay = this;
      }
      return localPiePanelDisplay.popupMenu;
    }
  
    @Override
    protected void displayPopupMenu(int x, int y)
    {
      int[] arr = PieChartPanel.getFlags();
      PieChartDisplay localPiePanelDisplay = this;
      if(arr == null)
      {
        if(!localPiePanelDisplay.isShowing())
        {
          LogWriter.Info("Not displaying popup menu because chart panel is not showing on screen.", new Object[0]);
      
          return;
        }
        localPiePanelDisplay = this;
      }
    
      if(arr == null)
      {
        if(localPiePanelDisplay.menu != null)
        {
          // Labels are recomputed here because plot options may have changed through the key
          // bindings since the menu was last shown.
          this.menu.refreshItems();
        }
        localPiePanelDisplay = this;
      }
      super.displayPopupMenu(x, y);
      if(arr == null)
      {
      return;
      }
      LogWriter.Info("Not displaying popup menu because chart panel is not showing on screen.", new Object[0]);
    }
}
