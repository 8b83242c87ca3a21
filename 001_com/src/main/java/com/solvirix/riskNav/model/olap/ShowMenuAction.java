/*
 * Opens the report's tab menu at the clicked point for inserting a column, after preparing it with
 * restore-on-close listeners.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.menu.ReportMenu;
import com.solvirix.riskNav.view.menu.ReportTabMenu;

import java.awt.Point;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import riskenv.Directory;

final class ShowMenuAction implements ColumnAction {

   @Override
   public boolean apply(RiskNavContext context, String headerValue, OlapModel model, RiskMeasure measure, Report report, Point location) 
      {
      boolean actionApplied;
      ReportMenu reportMenu = context.getReportMenu();
      
      if (reportMenu != null) 
         {
         // Chosen by the current report view's type; the cast requires a ReportTabMenu.
         ReportTabMenu tabMenu = (ReportTabMenu) reportMenu.getMenuFor(context.getReportView().getReportType());
         
         // Hiding and listeners are applied before the click and show, so the trimmed menu is what
         // appears and closing it restores it.
         ColumnMenuActions.attachMenuListeners(model, report, measure, tabMenu, true);
         tabMenu.doClick();
         
         JPopupMenu rootMenu = tabMenu.getPopupMenu();
         rootMenu.setLocation(location);
         rootMenu.setFocusable(true);
         rootMenu.setEnabled(true);
         rootMenu.setVisible(true);
         
         actionApplied = true;
         
         } else {
         // Returning true here keeps the caller from showing its own failure dialog as well.
         JOptionPane.showMessageDialog(Directory.getInstance().getIaAdapter().getTopmostWindow(), RiskNavConstants.cannotInsertColumnDialogText);
         
         actionApplied = true;
         }
      
      return actionApplied;
      }

   }
