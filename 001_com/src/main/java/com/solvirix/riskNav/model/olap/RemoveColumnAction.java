/*
 * Hides a measure column from the report after the user confirms, or else shows a cannot-find
 * message; it reports the request as handled in both cases.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.riskNav.RiskNavContext;

import java.awt.Point;

import javax.swing.JOptionPane;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

final class RemoveColumnAction implements ColumnAction 
   {
   @Override
   public boolean apply(RiskNavContext context, String headerValue, OlapModel model, RiskMeasure measure, Report report, Point location) 
      {
      boolean actionApplied;
      
      PivotTable grid = model.getPivotTable();
      PivotModel pivotModel = grid == null || !grid.isVisible() ? null : grid.getModel();
      // With no visible grid the column count is not checked; otherwise the last remaining column
      // is kept. Example: 3 columns gives true, while 1 gives false and falls through to the
      // message.
      boolean shouldRemoveColumn = pivotModel == null || pivotModel.getColumnCount() > 1;
      
      if (shouldRemoveColumn && report.containsMeasure(measure)) 
         {
         boolean okToRemove = Directory.getInstance().getIaAdapter().showPromptRemoveColumn(ColumnMenuActions.stripHtml(headerValue));
        
         // Declining the prompt still counts as handled, so the caller shows no failure dialog.
         if (okToRemove)
            model.setMeasureVisible(report, false, measure);
         
         actionApplied = true;
         } 
      else 
         {
         JOptionPane.showMessageDialog(Directory.getInstance().getIaAdapter().getTopmostWindow(), 
             RiskNavLanguage.getInstance().getString("RiskNav.CannotFindColumnDialogSimple"));
         
         actionApplied = true;
         }
      
      return actionApplied;
      }
   }
