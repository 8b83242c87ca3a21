/*
 * Writes a value into a table cell for QA tooling, either later through RiskNavUtil.schedule or at
 * once through setValueNow. dispatchSetValue requires the cell to be editable and feeds the value
 * to the cell's FieldEditor. When ContractComboBox.branchAn() returns true, tables that are not an
 * EditableTable are handed instead to a setValueInTable method found by reflection.
 */
package com.solvirix.riskNav;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.EditableTable;
import com.solvirix.riskNav.util.RiskNavUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class QARNHelper {
   public static void setValueAsync(final JTable table, final int row, final int col, final Object value) {
      RiskNavUtil.schedule(new SetValueTask(table, row, col, value), -100L);
   }

   private static void dispatchSetValue(JTable table, int row, int col, Object value) {
      boolean branchAn = ContractComboBox.branchAn();
      boolean editable = table instanceof EditableTable;

      if (branchAn) {
         if (!editable) {
            // Other tables are handed to the QA helper found by reflection
            try {
               Method[] methods = Class.forName("jclient.QAHelper").getMethods();
               int methodCount = methods.length;

               // The first public method named setValueInTable is invoked statically with table,
               // row, column and value. If no such method exists, nothing happens, and reflection
               // errors are printed without being rethrown.
               for (int methodIndex = 0; methodIndex < methodCount; ++methodIndex) {
                  Method method = methods[methodIndex];
                  if ("setValueInTable".equals(method.getName())) {
                     method.invoke(null, table, row, col, value);
                     return;
                  }
               }
            } catch (ClassNotFoundException e) {
               e.printStackTrace();
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (IllegalAccessException e) {
               e.printStackTrace();
            } catch (InvocationTargetException e) {
               e.printStackTrace();
            }

            return;
         }

         // Under branchAn, an EditableTable must also report this particular cell as editable.
         editable = table.isCellEditable(row, col);
      }

      if (!editable) {
         throw new IllegalArgumentException("Cell is not not editable " + row + "," + col);
      }

      TableCellEditor editor = table.getCellEditor(row, col);
      if (branchAn && !(editor instanceof FieldEditor)) {
         throw new IllegalArgumentException("Not supported cell edition" + row + "," + col);
      }

      FieldEditor fieldEditor = (FieldEditor)editor;
      // The editor receives the value as its starting content and is then asked for its value;
      // that result is not used here.
      fieldEditor.getTableCellEditorComponent(table, value, false, row, col);
      fieldEditor.getCellEditorValue();
      LogWriter.Info(QARNHelper.class, new Object[]{"QA HELP, \"setValue\" done", row, col, value});
      if (!branchAn) {
         throw new IllegalArgumentException("Not supported cell edition" + row + "," + col);
      }
   }

   static void setValueNow(JTable table, int row, int col, Object value) {
      dispatchSetValue(table, row, col, value);
   }
}
