package com.solvirix.riskNav.util;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Table header that shares its table's column model and makes reordering a choice of the caller.
 */
class ReorderableTableHeader extends JTableHeader
{
   static
   {
      // Registers this class with the logging utility when the class loads.
      Log.register(ReorderableTableHeader.class);
   }

   /**
    * Constructor.
    *
    * @param table          The parent table.
    * @param reOrder        Whether or not the client (i.e., standard user)
    *                       can reorder columns.
    */
   public ReorderableTableHeader(final JTable  table,
                                 final boolean reOrder)
   {
      super(table.getColumnModel());

      setReorderingAllowed(reOrder);
   }
}
