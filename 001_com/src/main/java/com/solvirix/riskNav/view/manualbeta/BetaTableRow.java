/*
 * One row of the beta table for a contract, holding a label and bid, ask and close beta values,
 * which toRow turns into display cells with the shared formatter built from the pattern "0.0000".
 * The static getters expose the raw, unformatted fields to package classes such as the row
 * comparators, which then compare numbers rather than formatted strings.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.DecimalFormatter;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.List;

public class BetaTableRow {
   public static final DecimalFormatter FORMATTER = new DecimalFormatter( Messages.getFormats().getNumberFormat( "0.0000" ) );

   private ContractID contractId;
   private String label;
   private Double bidValue;
   private Double closeValue;
   private Double askValue;

   public BetaTableRow( ContractID contractId, Double bidValue, Double askValue, Double closeValue, String label ) {
      this.contractId = contractId;
      this.bidValue = bidValue;
      this.askValue = askValue;
      this.closeValue = closeValue;
      this.label = label;
   }

   /**
    * The element order must match the column order of BetaTableModel.ColumnsWithTooltips, since
    * cells are read by index.
    */
   public List<Object> toRow() {
      // Capacity is the number of columns; the cells are label, bid, ask, contract id and close,
      // at indices 0 to 4.
      List<Object> result = new ArrayList<>( BetaTableModel.ColumnsWithTooltips.values().length );

      result.add( label );
      result.add( formatValue( bidValue ) );
      result.add( formatValue( askValue ) );
      result.add( contractId );
      result.add( formatValue( closeValue ) );

      return result;
   }

   /**
    * Only the three beta values pass through here; the label and contract id go into the row
    * unchanged.
    */
   private String formatValue( Double value ) {
      return FORMATTER.valueToString( value );
   }

   static String getLabel( BetaTableRow row ){ 
      return row.label;
   }
   
   static Double getBidValue( BetaTableRow row ){ 
      return row.bidValue;
   }
   
   static Double getAskValue( BetaTableRow row ){ 
      return row.askValue;
   }
   
   static ContractID getContractId( BetaTableRow row ){ 
      return row.contractId;
   }
   
   static Double getCloseValue( BetaTableRow row ){ 
      return row.closeValue;
   }
}
