/*
 * Renders the underlying column of a ScenarioTable. The model's placeholder cell, the entry row's
 * underlying cell, shows a shared green placeholder label. Other cells show the default label with
 * a delete icon on a silver background. getDeleteIconBounds gives the position of that icon inside
 * a cell. A table that is not a ScenarioTable is logged with a stack trace and drawn like the
 * other cells.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.pivot.view.ViewLabels;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class UnderlyingColumnRenderer extends DefaultTableCellRenderer {
   private ImageIcon deleteIcon = IconRegistry.loadIcon("com/solvirix/riskNav/icons/icon_delete.gif");
   private JLabel placeholderLabel;
   private final ScenarioTable table;

   public UnderlyingColumnRenderer(ScenarioTable table) {
      // This table supplies the row height for getDeleteIconBounds; rendering uses the table
      // passed to each call.
      this.table = table;
      this.placeholderLabel = new JLabel();
      this.placeholderLabel.setText(ViewLabels.placeholderText);
      this.placeholderLabel.setBackground(RiskNavConstants.greenAltColor);
      this.placeholderLabel.setOpaque(true);
   }

   // The placeholder cell shows the placeholder label, every other cell a delete icon.
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      int mode = AccordionPanel.getMode();
      JTable checkedTable = table;
      nonBetaTable: {
         if(mode != 0) {
            if(!(checkedTable instanceof ScenarioTable)) {
               break nonBetaTable;
            }

            checkedTable = table;
         }

         BetaTableModel model = ((ScenarioTable)checkedTable).getScenarioModel();
         if(mode == 0) {
            return this.placeholderLabel;
         }

         if(model.isPlaceholderCell(row, column)) {
            // The placeholder label is one shared instance, so its font is set again each time it
            // is returned.
            this.placeholderLabel.setFont(FontType.PIVOT_ROW_HEIGHT.getFont());
            return this.placeholderLabel;
         }

         if(mode != 0) {
            return this.decorate((JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
         }
      }

      LogWriter.Warn(this, new Object[]{"Applying UnderlyingColumnRenderer on a JTable other than ManualBetaTable", table, new Exception("Stack trace")});
      return this.decorate((JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
   }

   /**
    * Sets the icon, background and font on the label that super returns, which replaces the
    * selection background as well, so selected cells stay silver.
    */
   private JLabel decorate(final JLabel label) {
      label.setIcon(this.deleteIcon);
      label.setBackground(RiskNavConstants.silverColor);
      label.setFont(FontType.PIVOT_ROW_HEIGHT.getFont());
      return label;
   }

   public Rectangle getDeleteIconBounds(final Rectangle cellBounds) {
      // Centres the icon vertically in the row: a row height of 20 and an icon height of 16 give
      // an offset of 2, and integer division rounds odd gaps down, so 21 and 16 also give 2; the
      // bounds sit flush with the cell's left edge.
      int offset = (this.table.getRowHeight() - this.deleteIcon.getIconHeight()) / 2;
      return new Rectangle(cellBounds.x, offset + cellBounds.y, this.deleteIcon.getIconWidth(), this.deleteIcon.getIconHeight());
   }
}
