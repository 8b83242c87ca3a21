/*
 * Edits the value of a stock position in a pivot table and turns the entered value into a new
 * position size by dividing it by the contract's price. setCellValue records the starting value in
 * editValue, and supportsEditing reads the field into targetValue, which updateVirtualPortfolio
 * and createValue then use. targetValue is assigned only in supportsEditing, so the later two see
 * whatever it last computed. Several steps take a different path when
 * ReferenceContractCombo.branchAm() or branchAn() returns true.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.view.menu.ReferenceContractDialog;
import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavUtil;
import com.solvirix.riskNav.util.VirtualTradeHelper;

import java.awt.Component;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.text.DefaultFormatterFactory;

import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

public class PositionSizeEditor extends ContractCellEditor<Double> {
   /**
    * Smallest absolute change, 1e-9, that counts as a real edit.
    */
   private static final double TOLERANCE;
   private final JFormattedTextField textField;
   /**
    * Committed value in raw units, after the display scale has been undone.
    */
   private Double targetValue;
   /**
    * Value shown when editing began, used to detect whether anything changed.
    */
   private Double editValue;

   public PositionSizeEditor(RiskNavContext context) {
      this(new JFormattedTextField(), context);
   }

   private PositionSizeEditor(JFormattedTextField editor, RiskNavContext context) {
      super(editor, context, RiskMeasure.Value);
      this.textField = editor;
      // SwingConstants.TRAILING
      this.textField.setHorizontalAlignment(11);
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // The formatters are rebuilt for each edit so they follow the current scale settings for
      // Value. In the factory, the default and display slots get the normal pattern and the edit
      // and null slots get the approving pattern.
      DecimalFormats formats = this.context.getOlapModel().getReportModel().getScaleRegistry().getDecimalFormats(RiskMeasure.Value);
      DecimalFormatter formatter = new DecimalFormatter(RiskNavUtil.getFormatFactory().getNumberFormat(formats.getPatternWithoutComma()));
      DecimalFormatter approvingFormatter = new DecimalFormatter(RiskNavUtil.getFormatFactory().getNumberFormat(formats.getApprovingPatternWithoutComma()));
      this.textField.setFormatterFactory(new DefaultFormatterFactory(formatter, formatter, approvingFormatter, approvingFormatter));
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
   }

   @Override
   public boolean canEditCell(int row, int column, PivotCell cell) {
      boolean branchAn = ReferenceContractDialog.ReferenceContractCombo.branchAn();
      // getAssetType returns null for an unregistered contract, so such cells never count as stock
      // and cannot be edited.
      boolean isStock = AssetType.STK.equals(getAssetType(cell));
      if (!branchAn) {
         return isStock;
      }

      return isStock && this.isEditableMember(row, cell);
   }

   /**
    * Returns null when no contract is registered for the cell.
    */
   private static AssetType getAssetType(PivotCell cell) {
      TpsContract tpsContract = TpsRegistry.getContract(Messages.toContractId(cell));
      if (ReferenceContractDialog.ReferenceContractCombo.branchAn()) {
         if (tpsContract == null) {
            return null;
         }
      }

      return tpsContract == null ? null : tpsContract.getAssetType();
   }

   @Override
   protected void setCellValue(MyCell cell) {
      boolean branchAm = ReferenceContractDialog.ReferenceContractCombo.branchAm();
      Object cellValue;

      if (branchAm) {
         cellValue = cell.getValue();
      } else {
         // An empty cell shows a blank field and records 0 as the starting value, so any valid
         // non-zero entry counts as a change.
         if (cell == null || cell.getValue() == null) {
            this.textField.setValue(null);
            this.editValue = 0.0D;
            return;
         }

         cellValue = cell.getValue();
      }

      String valueText = cellValue.toString();

      // The value is parsed from its text, and unparseable text falls back to 0. A NaN is
      // displayed as 0 unless branchAm holds, but editValue keeps the NaN.
      try {
         this.editValue = Double.parseDouble(valueText);
      } catch (NumberFormatException e) {
         this.editValue = 0.0D;
      }

      Double shownValue = this.editValue;
      if (!branchAm && this.editValue.isNaN()) {
         shownValue = 0.0D;
      }

      this.textField.setValue(shownValue);
   }

   @Override
   protected boolean supportsEditing() {
      boolean branchAm = ReferenceContractDialog.ReferenceContractCombo.branchAm();
      this.targetValue = this.editValue;

      try {
         Object value = this.textField.getValue();
         if (branchAm) {
            this.targetValue = 0.0D;
         } else if (value == null) {
            LogWriter.Warn(this, new Object[]{"Text fields value null!", this.textField});
            this.targetValue = 0.0D;
         } else {
            // The field holds display units, so multiplying by the scale divider restores raw
            // units, e.g. 2.5 with divider 1000 gives 2500.
            double doubleValue = ((Number)value).doubleValue();
            MeasureFormatSettings measureSettings = this.context.getOlapModel().getReportModel().getScaleRegistry();
            this.targetValue = doubleValue * measureSettings.getScale(RiskMeasure.Value).getDivider();
         }
      } catch (ClassCastException e) {
         String text = this.textField.getText();
         if (branchAm) {
            text.isEmpty();
         } else if (text != null && text.trim().isEmpty()) {
            this.targetValue = 0.0D;
         }
      }

      if (branchAm) {
         return Doubles.isValid(this.targetValue);
      }

      if (!Doubles.isValid(this.targetValue)) {
         return false;
      }

      // If the starting value was not valid (for example NaN), any valid target counts as an edit;
      // otherwise a change from 100 to 100.0000000001 does not.
      if (!Doubles.isValid(this.editValue)) {
         return true;
      }

      double difference = Math.abs(this.targetValue.doubleValue() - this.editValue.doubleValue());
      return TOLERANCE < difference;
   }

   @Override
   protected void updateVirtualPortfolio(VirtualPortfolioIf portfolio, ComboKeyITF account, ContractID contractId) {
      boolean branchAm = ReferenceContractDialog.ReferenceContractCombo.branchAm();
      // Without a valid price the portfolio is left untouched, since the size is derived by
      // dividing by that price.
      TpsContract priced = TpsRegistry.getContract(contractId);
      Double price = priced == null ? null : priced.getPrice();
      boolean valid = Doubles.isValid(price);
      if (!branchAm) {
         if (!valid) {
            return;
         }

         valid = Doubles.isValid(this.targetValue);
      }

      if (valid) {
         double currentPositionSize = portfolio.getPositionSize(contractId.getConid());
         double targetPositionSize = currentPositionSize;
         if (!branchAm) {
            // A missing current size counts as 0, so the whole target becomes the delta.
            if (Double.isNaN(currentPositionSize)) {
               currentPositionSize = 0.0D;
            }

            // E.g. target 2500 at price 40 gives 62.5 units.
            targetPositionSize = this.targetValue / price;
         }

         // With the property set, 62.5 is rounded to two decimals and stays 62.5; otherwise it is
         // floored to 62 whole units.
         boolean fractionalSize = RiskNavUtil.getBooleanProperty("fraction.size.calculation.by.value", false);
         if (!branchAm && fractionalSize) {
            targetPositionSize = (double)Math.round(targetPositionSize * 100.0D) / 100.0D;
         } else {
            targetPositionSize = Math.floor(targetPositionSize);
         }

         // The delta goes to the trade helper before the portfolio receives the absolute size;
         // both are based on the same rounded target.
         double positionSizeDelta = targetPositionSize - currentPositionSize;
         VirtualTradeHelper.editPositionSize(this.context, portfolio, positionSizeDelta, contractId);
         portfolio.editPositionSize(contractId.getConid(), targetPositionSize);
      }
   }

   @Override
   protected Double createValue() {
      // Returns the committed value, not the derived position size.
      return this.targetValue;
   }

   @Override
   protected boolean isEditablePortfolio(PortfolioIf portfolio) {
      // Every portfolio is accepted.
      return true;
   }

   static {
      TOLERANCE = 1.0E-9D;
   }
}
