package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

/**
 * Editor for the size of a what-if position, the edited size is sent over to VirtualPortfolio by editPositionSize.
 */
public class FieldEditor extends ContractCellEditor<Double> {

   private double originalValue = 0.0d; // the size in the input box when editing started
   private double size = 0.0d;

   private final JTextField textField;

   public FieldEditor(JTextField field, RiskNavContext context) {
      super(field, context, RiskMeasure.Size);
      this.textField = field;
      this.textField.setHorizontalAlignment(SwingConstants.TRAILING);
   }

   /**
    * The text as a plain number (grouping commas dropped), or null when it is no finite number or,
    * unless signed, a negative one.
    */
   public static String normalize(String text, boolean signed) {
      // Grouping commas are dropped, so "1,500" parses as 1500; null becomes "", which fails
      // parsing and gives null.
      String s = text == null ? "" : text.trim().replace(",", "");
      try {
         double value = Double.parseDouble(s);
         // Returns the cleaned text, not the double, so callers parse it again; "NaN" and
         // "Infinity" parse but are refused.
         return Double.isNaN(value) || Double.isInfinite(value) || (!signed && value < 0) ? null : s;
      } catch (NumberFormatException e) {
         return null;
      }
   }

   @Override
   protected boolean supportsEditing() {
      // A blank or unparseable entry keeps the original size and reports no change.
      size = originalValue;
      String s = textField.getText();
      if (!Strings.isWhitespace(s)) {
         String number = normalize(s, true);
         if (number != null) {
            size = Double.parseDouble(number);
         }
      }
      // Exact comparison: typing the original size again counts as no change.
      return size != originalValue;
   }

   @Override
   protected void updateVirtualPortfolio(VirtualPortfolioIf vp, ComboKeyITF key, ContractID contract) {
      // Sends the size that supportsEditing parsed last.
      vp.editPositionSize(contract.getConid(), size);
   }

   @Override
   protected void setCellValue(MyCell editedCell) {
      // Reset first, so a missing cell or an unparseable value starts the edit from 0.
      originalValue = 0;
      Object obj = editedCell != null ? editedCell.getValue() : null;
      if (obj instanceof Number) {
         originalValue = ((Number) obj).doubleValue();
      } else if (obj != null) {
         String number = normalize(obj.toString(), true);
         if (number != null) {
            originalValue = Double.parseDouble(number);
         } else {
            LogWriter.Debug(this, "Cannot parse input to double", obj);
         }
      }
      // A Number cell may hold NaN; it becomes 0 so the box starts empty.
      if (Double.isNaN(originalValue)) {
         originalValue = 0;
      }
      // A zero size shows as an empty box, which supportsEditing then reads as the original 0.
      textField.setText(originalValue == 0 ? "" : String.valueOf(originalValue));
   }

   @Override
   protected Double createValue() {
      return size;
   }
}
