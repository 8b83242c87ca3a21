package com.solvirix.riskNav.view.manualbeta;

import java.util.Comparator;

import javax.swing.SortOrder;

/**
 * Sorts table rows by the column and direction of the table's current sort key, read afresh on
 * every compare.
 */
class BetaTableRowComparator implements Comparator<BetaTableRow> {
   final BetaTableModel table;
   
   BetaTableRowComparator(BetaTableModel table){ 
      this.table = table;
   }
   

   @Override
   public int compare(BetaTableRow row1, BetaTableRow row2) {
      BetaTableModel.ColumnsWithTooltips selectedColumn = 
         BetaTableModel.ColumnsWithTooltips.getColumnByIndex( BetaTableModel.getSortKey(table).getColumn() );

      Object value1 = selectedColumn.getData( row1 );
      Object value2 = selectedColumn.getData( row2 );
      
      int result = compareValues( value1, value2 ); 
      // Descending order negates the result; a 0 result stays 0.
      return BetaTableModel.getSortKey( table ).getSortOrder() == SortOrder.ASCENDING 
            ? result
            : result * -1;     
   }
   
   /**
    * Only String and Double values are compared; a null value sorts before any non-null value,
    * and anything else counts as equal. Both values are assumed to have the same type.
    */
   private int compareValues( Object value1, Object value2 ) {
      int result = 0;
      if ( value1 == null || value2 == null ) {
         result = value1 == null ? ( value2 == null ? 0 : -1 ) : 1;
      }
      else if ( value1 instanceof String ) {
         result = ((String) value1).compareTo( (String) value2 );
      }
      else if ( value1 instanceof Double ) {
         result = ((Double) value1).compareTo( (Double) value2 );
      }
      return result;
   }
}
