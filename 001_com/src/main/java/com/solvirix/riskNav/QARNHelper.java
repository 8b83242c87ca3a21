package com.solvirix.riskNav;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.PivotTable2;
import com.solvirix.riskNav.util.Messages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class QARNHelper
{
  /**
   * Schedules setting of a table cell value.
   *
   * @param aTree
   *          table to update
   * @param aRowIndex
   *          row of the cell
   * @param aColumnIndex
   *          column of the cell
   * @param aValue
   *          value to set
   */
  public static void scheduleSetValue(JTable aTree, int aRowIndex, int aColumnIndex, Object aValue)
  {
    // The -100L is passed straight to Messages.schedule; this class never reads it.
    Messages.schedule(new TableCellUpdater(aTree, aRowIndex, aColumnIndex, aValue), -100L);
  }

  /**
   * PivotTable2 cells must be editable and use a FieldEditor editor; any other table goes to
   * jclient.QAHelper via reflection.
   */
  private static void applySetValue(JTable aTree, int aRowIndex, int aColumnIndex, Object aValue)
  {
    boolean isEditable = false;
    if (aTree instanceof PivotTable2)
    {
      isEditable = aTree.isCellEditable(aRowIndex, aColumnIndex);
    }
    else
    {
      // other tables are handled by jclient.QAHelper, looked up by reflection
      try
      {
        // Resolved by name at run time, so this class has no compile-time dependency on jclient.
        Class<?> clazz = Class.forName("jclient.QAHelper");
        for (Method m : clazz.getMethods())
        {
          // The first public method with this name is invoked, whatever its parameter list.
          if ("setValueInTable".equals(m.getName()))
          {
            // A null receiver means setValueInTable must be static.
            m.invoke(null, aTree, aRowIndex, aColumnIndex, aValue);
            return;
          }
        }
      }
      catch (ClassNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
      // When no method matches, or a reflective call fails, the stack trace is printed and nothing
      // is set; no exception reaches the caller.
      return;
    }
    // Only reached for PivotTable2, where isEditable holds the table's answer.
    if (isEditable != true)
    {
      throw new IllegalArgumentException("Cell is not not editable " + aRowIndex + "," + aColumnIndex);
    }
    TableCellEditor cellEditor = aTree.getCellEditor(aRowIndex, aColumnIndex);
    if (cellEditor == null || !(cellEditor instanceof FieldEditor))
    {
      throw new IllegalArgumentException("Not supported cell edition" + aRowIndex + "," + aColumnIndex);
    }

    // should not be null
    FieldEditor binder = (FieldEditor) cellEditor;
    // The value is pushed through the editor's component setup, then read back, without the
    // table's own editing cycle.
    binder.getTableCellEditorComponent(aTree, aValue, false, aRowIndex, aColumnIndex);
    binder.getCellEditorValue();
    LogWriter.Info(QARNHelper.class, new Object[]{"QA HELP, \"setValue\" done", aRowIndex, aColumnIndex, aValue});
  }

  /**
   * Sets the value of a table cell on the calling thread.
   *
   * @param aTree
   *          table to update
   * @param aRowIndex
   *          row of the cell
   * @param aColumnIndex
   *          column of the cell
   * @param aValue
   *          value to set
   */
  static void setValueNow(JTable aTree, int aRowIndex, int aColumnIndex, Object aValue)
  {
    // Runs synchronously, unlike scheduleSetValue, and lets the IllegalArgumentExceptions reach
    // the caller.
    applySetValue(aTree, aRowIndex, aColumnIndex, aValue);
  }
}
