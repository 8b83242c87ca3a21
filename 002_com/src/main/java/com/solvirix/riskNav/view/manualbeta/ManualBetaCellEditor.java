/*
 * Cell editor for beta values in a BetaPivotTable. It uses a one-click, right-aligned
 * JFormattedTextField formatted by BetaRow.FORMATTER, and it replaces DefaultCellEditor's delegate
 * with a ManualBetaEditorDelegate. When editing starts, it records the row's contract id and
 * prefills the field with any not-applied beta. commitValue is reached through the static
 * commitValueOf hook; it parses the field's value and reports it to the ManualBetaListener. A
 * ManualBetaEditorListener is registered for this editor's events.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.LayoutConstants;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;

public class ManualBetaCellEditor extends DefaultCellEditor implements ConfigurableFontsIf {
   private final JFormattedTextField textField;
   private final ManualBetaListener valueStore;
   private ContractID contractId;

   public ManualBetaCellEditor(JFormattedTextField field, ManualBetaListener valueStore) {
      super(field);
      setClickCountToStart(1);
      // The default delegate is detached from the field before being wrapped, so the field's
      // action events go only to the wrapper, which forwards value and editability calls to the
      // original.
      field.removeActionListener(this.delegate);
      this.delegate = new ManualBetaEditorDelegate(this,field,delegate);
      field.addActionListener(delegate);
      field.setFormatterFactory(new DefaultFormatterFactory(BetaRow.FORMATTER));
      field.setHorizontalAlignment(SwingConstants.RIGHT);
      this.valueStore = valueStore;
      this.textField = field;
      addCellEditorListener(new ManualBetaEditorListener(this,field));
      // Must run after textField is assigned above, since updateFonts dereferences it.
      updateFonts();
   }
   @Override public void updateFonts() {
      textField.setFont(LayoutConstants.CELL_STYLE.getFont());
   }
   /**
    * Selects all text so typing replaces it; does nothing when the editor component is not a text
    * component.
    */
   protected void selectEditorText() {

      if(!(editorComponent instanceof JTextComponent)) return;

      JTextComponent textComponent = (JTextComponent)editorComponent;
      textComponent.selectAll();

      textComponent.repaint();
      textComponent.revalidate();
   }

   /**
    * Shows the contract's not-applied beta in the editor when one is present, otherwise the cell value.
    */
   @Override public Component getTableCellEditorComponent(JTable table,
                                                          Object value,
                                                          boolean isSelected,
                                                          int row,
                                                          int column) {

      if (table instanceof BetaPivotTable) {
         BetaPivotTable manualBetaTable = (BetaPivotTable) table;

         // contractId outlives this call and is the id commitValue reports against. For any other
         // table type only a warning is logged and contractId is left unchanged.
         contractId = manualBetaTable.getBetaModel().getContractId(row);
      }
      else {
         LogWriter.Warn(this, "Applying ManualBetaCellEditor to a non-ManualBeta JTable", table,
                        new Exception("Stack trace"));
      }
      // The not-applied beta is read from the table's model at the same row index. For example, a
      // pending 1.25 there is shown instead of the cell's own value, while null or an empty string
      // falls back to the cell value.
      Object notAppliedValue = table.getModel().getValueAt(row, ManualBetaTableModel.notAppliedBetaColumn());
      if (!isBlank(notAppliedValue)) value = notAppliedValue;

      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
   }

   /**
    * Quick check to see if table value is blank. Returns true if the value is null or empty string.
    * @param value table value
    * @return true if value is blank
    */
   private boolean isBlank(Object value) {
      return (value == null || Objects.equals("", value));
   }


   /**
    * Nothing is reported until a contract id is known and the field holds a number; for example, a
    * field value of Long 2 is reported as 2.0.
    */
   private void commitValue() {
      Double value = parseValue();
      if (contractId != null && value != null) {
         valueStore.onManualBetaChanged(contractId, value);
      }

   }

   // Attempt to parse user-entered value as a number
   private Double parseValue() {
      // getValue returns the last committed formatted value, not the raw text. Only Long and
      // Double are accepted, so any other type, including null, yields null.
      Object value = textField.getValue();
      if (value instanceof Long) return ((Long) value).doubleValue();
      else if (value instanceof Double) return (Double) value;
      return null;
   }

   /**
    * Static hook that lets other classes in the package trigger a commit.
    */
   static void commitValueOf(ManualBetaCellEditor editor) {
      editor.commitValue();
   }

}
