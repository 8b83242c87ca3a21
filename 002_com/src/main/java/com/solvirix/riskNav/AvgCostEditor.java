/*
 * Edits the average cost of a contract shown in a pivot cell and sends the resulting cost basis to
 * a virtual portfolio. setCellValue loads the cell value into a numeric text field.
 * supportsEditing parses and scales the typed text and stores it in costBasis, which createValue
 * and updateVirtualPortfolio then read. canEditCell limits editing to non-cash contracts whose
 * product category suits the current tab, finding contract IDs and asset types through several
 * pivot dimensions.
 */
package com.solvirix.riskNav;

import com.ib.jolt.gui.components.RegexComponent;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;

/**
 * Editor for portfolio components cost basis, the editted value is send over to VirtualPortfolio by editPositionCostBasis.
 *
 */
public class AvgCostEditor extends ContractCellEditor<Double> {

   /**
    * Accepts at most 16 characters: either up to 15 digits, or up to 14 digits, a dot and up to 6
    * decimals; an empty string and a lone dot also match.
    */
   public static final Pattern NUMERIC_PATTERN = Pattern.compile("(?=^.{0,16}$)^(\\d{0,15}|\\d{0,14}\\.\\d{0,6})$");

   /**
    * Dimensions searched in this order for a valid contract ID.
    */
   private static String[] CONID_KEYS = { RiskNavConstants.contractsDimensionName, Dimension.DESCRIPTION.getDimensionName(), "[Underlying]" };

   private double originalValue = 0.0d; //This is 'avg cost' value in the input box
   private double costBasis = 0.0d; // this is the final cost basis value computed from the avg cost (yielding system values)

   private final JTextField textField;

   public AvgCostEditor(JTextField field, RiskNavContext nl) {
      super(field, nl, RiskMeasure.AvgCost);
      this.textField = RegexComponent.wrapToRegexField(field, NUMERIC_PATTERN);
      this.textField.setHorizontalAlignment(SwingConstants.TRAILING);
   }

   @Override
   protected boolean supportsEditing() {
      // Starting from originalValue makes blank or unparsable text count as no change.
      costBasis = originalValue;
      try {
         String s = textField.getText();
         // blank input keeps the original value
         if (!Strings.isWhitespace(s)) {
            // A lone dot parses as 0; otherwise the value is multiplied by the AvgCost scale
            // divider, e.g. 12.5 with a divider of 1000 gives 12500.
            double newAvgCost = ".".equals(s) ? 0d : Double.parseDouble(s.trim());
            costBasis = newAvgCost * context.getOlapModel().getReportModel().getScaleRegistry().getScale(RiskMeasure.AvgCost).getDivider();
         }
      } catch (Exception ex) {
         //ignore, at worst costBasis will be the same as originalValue
      }

      // Editing proceeds only when the scaled value differs from the loaded one.
      return costBasis != originalValue;
   }

   @Override
   protected boolean allowsExtraEdit() {
      return FeatureFlags.extraEditAllowed;
   }

   @Override
   public boolean canEditCell(int rowIndex, int colIndex, PivotCell editedCell) {
      if (super.canEditCell(rowIndex, colIndex, editedCell)) {
         // Asset type is tried from the contracts dimension, then from the cell itself, then from
         // the description dimension; if none is found the cell is not editable, and cash is never
         // editable.
         Contract.AssetType assetType = findAssetType(editedCell, RiskNavConstants.contractsDimensionName);
         if (assetType == null) {
            assetType = Messages.getAssetType(editedCell);
            if (assetType == null) {
               assetType = findAssetType(editedCell, Dimension.DESCRIPTION.getDimensionName());
            }
         }
         return (assetType != null) ? assetType != Contract.AssetType.CASH && isRelevantForCategory(editedCell) : false;
      } else {
         return false;
      }
   }

   private boolean isRelevantForCategory(PivotCell editedCell) {
      TabCategory tabCategory = getTabCategory();
      ContractID id = findValidContractId(editedCell);
      TpsContract tpsContract = ContractID.isValidConId(id) ? Messages.getContractCache().getTpsContract(id) : null;
      ProductCategory productCategory = tpsContract != null ? tpsContract.getProductCategory() : null;
      // The conditional covers the whole conjunction, so a missing product or tab category gives
      // false; PnL and MarginNotes tabs accept any category, other tabs only categories not
      // excluded for them.
      return productCategory != null && (tabCategory != null) ? (tabCategory == TabCategory.PnL) || (tabCategory == TabCategory.MarginNotes) || !TpsContract.isExcluded(productCategory, tabCategory) : false;
   }

   private static ContractID findValidContractId(PivotCell editedCell) {
      ContractID id;
      for (String dim : CONID_KEYS) {
         id = Messages.getContractId(editedCell, dim);
         if (ContractID.isValidConId(id)) {
            return id;
         }
      }

      // Returned when no dimension yields a valid ID.
      return ContractID.INVALID_CONID;
   }

   @Override
   protected void updateVirtualPortfolio(VirtualPortfolioIf vp, ComboKeyITF key, ContractID contract) {
      Double mktPrice = Messages.getRiskModel().getContractData().getPrice(contract);
      // The cost basis is divided by the market price when one is known and nonzero, e.g. 200 at a
      // price of 50 gives 4; otherwise it is sent unchanged.
      double newPositionCost = mktPrice != null && mktPrice.doubleValue() != 0 ? costBasis / mktPrice.doubleValue() : costBasis;

      // A combo key with an ID selects the overload that also passes that ID.
      if (key.getId() != null) {
         vp.editPositionCostBasis(key.getId(), contract.getConid(), newPositionCost);
      } else {
         vp.editPositionCostBasis(contract.getConid(), newPositionCost);
      }
   }

   @Override
   protected void setCellValue(MyCell editedCell) {
      // Reset first, so a null, unparsable or non-numeric cell value leaves 0.
      originalValue = 0;
      Object obj = editedCell != null ? editedCell.getValue() : null;

      //always validate data obtained from a base class
      if (obj instanceof Double) {
         setOriginalValue((Double) obj);
      } else if (obj instanceof String) {
         try {
            // Commas are stripped before parsing, so "1,234.5" reads as 1234.5.
            setOriginalValue(Double.parseDouble(((String) obj).replace(",", "")));
         } catch (RuntimeException ex) {
            LogWriter.Debug(this, "Cannot parse input to double", obj, ex);
         }
      }

      // Only positive values are shown; string input is shown as given minus commas, other values
      // through String.valueOf.
      if (originalValue > 0.0d) {
         if (obj instanceof String) {
            textField.setText(((String) obj).replace(",", ""));
         } else {
            textField.setText(String.valueOf(originalValue));
         }
      } else {
         textField.setText("");
      }
   }

   /**
    * Null, NaN, infinite values, the two extreme double constants and anything at or below the
    * small threshold, which includes zero and negatives, all map to 0.
    */
   private void setOriginalValue(Double value){
      // if value doesn't match predefined conditions then set the original value to 0.
      if (value == null
            || value.isNaN()
            || value.isInfinite()
            || value.equals(Double.MIN_VALUE)
            || value.equals(Double.MAX_VALUE)
            || value <= 1.2345e-08d) {
         originalValue = 0.0d;
      } else {
         originalValue = value;
      }

      

   }
   
   @Override
   protected Double createValue() {
      // costBasis is only set in supportsEditing, so this returns the value from its latest call,
      // or 0 before any call.
      return costBasis;
   }

   private static Contract.AssetType findAssetType(PivotCell editedCell, String dimension) {
      Contract.AssetType assetType = null;
      ContractID id = Messages.getContractId(editedCell, dimension);
      // A null or invalid ID gives null without a contract lookup; a missing TpsContract also
      // gives null.
      if (id != null && !ContractID.INVALID_CONID.equals(id)) {
         TpsContract tps = Messages.getRiskModel().getContractData().lookupTpsContract(id);
         assetType = tps != null ? tps.getAssetType() : null;
      }
      return assetType;
   }

}
