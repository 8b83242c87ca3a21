/*
 * Renders beta cells of a ScenarioTable. The shown value is the model's manual beta text when
 * there is one, and otherwise the cell value. The tooltip and the text color mark a manual beta
 * apart from a calculated one. getTableCellRendererComponent first picks the display value, lets
 * DefaultTableCellRenderer set up the label, and then sets the tooltip, the color and the
 * alignment. The last row, the model's entry row, keeps its value and gets no tooltip. On a table
 * that is not a ScenarioTable, both helpers log a warning with a stack trace and fall back to the
 * plain value with no tooltip.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class BetaTooltipRenderer extends DefaultTableCellRenderer {
   /**
    * The basic tooltip text wrapped in html; used when there is no usable beta.
    */
   private static final String plainTooltip = String.format("<html>%s</html>", Messages.get("BasicBetaTooltip"));
   /**
    * Adds a rule and a right-aligned "(calculated header: $beta)" line; buildTooltip replaces the
    * $beta marker with the beta text.
    */
   private static final String betaTooltip = String.format("<html><p>%s<hr><div align='right'>(%s: $beta)</div></p></html>", Messages.get("BasicBetaTooltip"), Messages.get("CalculatedBetaHeader"));

   @Override
   public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, this.getDisplayValue(table, row, value), isSelected, hasFocus, row, column);
      this.applyTooltipAndColor(table, row, label, isSelected);
      // 11 is SwingConstants.TRAILING, so beta numbers line up at the trailing edge of the cell.
      label.setHorizontalAlignment(11);
      return label;
   }

   // Shows the manual beta text when there is one, otherwise the cell value; the last row keeps its value.
   private Object getDisplayValue(final JTable table, final int row, final Object value) {
      int mode = AccordionPanel.getMode();
      Object result = value;
      int check = row;
      nonBetaTable: {
         JTable betaTable;
         tableChecked: {
            if(mode != 0) {
               if(check >= table.getRowCount() - 1) {
                  return result;
               }

               betaTable = table;
               if(mode == 0) {
                  break tableChecked;
               }

               // The cast below needs a ScenarioTable; any other table skips to the warning and
               // keeps the plain value.
               check = betaTable instanceof ScenarioTable ? 1 : 0;
            }

            if(check == 0) {
               break nonBetaTable;
            }

            betaTable = table;
         }

         // getManualBetaText reads the model's NotAppliedBeta column at this row.
         String manualBeta = ((ScenarioTable)betaTable).getScenarioModel().getManualBetaText(row);
         Object text = manualBeta;
         if(mode != 0) {
            if(text != null) {
               text = manualBeta;
               if(mode != 0) {
                  if(!((String)text).isEmpty()) {
                     text = manualBeta;
                  } else {
                     text = value;
                  }
               }
            } else {
               text = value;
            }
         }

         result = text;
         if(mode != 0) {
            return result;
         }
      }

      LogWriter.Warn(this, new Object[]{"Applying ManualBetaRenderer to a non-ManualBeta JTable", table, new Exception("Stack trace")});
      return result;
   }

   /**
    * When the mode is nonzero, a non-empty manual beta puts that text in the tooltip and paints
    * the cell in alertRedColor; without one, the calculated beta goes in the tooltip and the color
    * follows the Look and Feel's selection or text field foreground.
    */
   private void applyTooltipAndColor(final JTable table, final int row, final JLabel label, final boolean isSelected) {
      int mode = AccordionPanel.getMode();
      int check = row;
      nonBetaTable: {
         JTable betaTable;
         tableChecked: {
            if(mode != 0) {
               if(check >= table.getRowCount() - 1) {
                  label.setToolTipText(null);
                  return;
               }

               betaTable = table;
               if(mode == 0) {
                  break tableChecked;
               }

               check = betaTable instanceof ScenarioTable ? 1 : 0;
            }

            if(check == 0) {
               break nonBetaTable;
            }

            betaTable = table;
         }

         BetaTableModel model = ((ScenarioTable)betaTable).getScenarioModel();
         String calculatedBeta = model.getCalculatedBetaText(row);
         String manualBeta = model.getManualBetaText(row);
         String text = manualBeta;
         boolean hasManualBeta;
         manualChecked: {
            if(mode != 0) {
               if(text == null) {
                  hasManualBeta = false;
                  break manualChecked;
               }

               text = manualBeta;
            }

            // Ends true only for a non-null, non-empty manual beta, because isEmpty is inverted
            // when the mode is nonzero.
            hasManualBeta = text.isEmpty();
            if(mode != 0) {
               hasManualBeta = !hasManualBeta;
            }
         }

         label.setToolTipText(this.buildTooltip(hasManualBeta ? manualBeta : calculatedBeta));
         Color foreground;
         if(mode != 0) {
            if(hasManualBeta) {
               foreground = RiskNavConstants.alertRedColor;
            } else {
               // Selected cells without a manual beta take the selection foreground so they can be
               // read on the selection background; a manual beta stays red even when selected.
               foreground = isSelected ? UIManager.getColor("Label.selectionForeground") : UIManager.getColor("TextField.foreground");
            }
         } else {
            foreground = hasManualBeta ? UIManager.getColor("Label.selectionForeground") : UIManager.getColor("TextField.foreground");
         }

         label.setForeground(foreground);
         if(mode != 0) {
            return;
         }
      }

      LogWriter.Warn(this, new Object[]{"Applying ManualBetaRenderer to a non-ManualBeta JTable", table, new Exception("Stack trace")});
      // The renderer instance is reused for every cell, so the tooltip is cleared here or the last
      // cell's tooltip would carry over.
      label.setToolTipText(null);
      if(mode != 0) {
         return;
      }

      label.setToolTipText(null);
   }

   // A missing or NaN beta gets the plain tooltip, any other one is shown in the beta tooltip.
   private String buildTooltip(final String beta) {
      int mode = AccordionPanel.getMode();
      String tooltip = beta;
      if(mode != 0) {
         if(tooltip != null) {
            // Double.toString(NaN) is "NaN", so only that exact text counts as no beta; "0.85"
            // gives betaTooltip with 0.85 in the bracket line, while null or "NaN" give
            // plainTooltip.
            String nan = Double.toString(Double.NaN);
            String target = beta;
            if(mode == 0) {
               return nan.replace(target, beta);
            }

            if(!nan.equals(target)) {
               return betaTooltip.replace("$beta", beta);
            }
         }

         tooltip = plainTooltip;
      }

      return tooltip;
   }
}
