package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Objects;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.pivot.view.FontUpdatable;
import com.solvirix.riskNav.util.Messages;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;

/**
 * Swing cell editor for manual beta values that reports committed numbers to a ValueListener keyed
 * by the row's contract id.
 */
public class ManualBetaCellEditor extends DefaultCellEditor implements FontUpdatable {
  private         ContractID contractId; 
  private final   JFormattedTextField textField;
  private final   ValueListener valueSink;
  
  public ManualBetaCellEditor(JFormattedTextField textField, ValueListener valueSink) {
    super(textField);
    setClickCountToStart(1);
    
    // The default delegate is swapped for a wrapper, so it is detached first; otherwise both would
    // react to the same action event.
    textField.removeActionListener(delegate);
    // The wrapper keeps the old delegate and forwards value handling to it.
    delegate   = new ManualBetaEditorDelegate(this, textField, delegate);
    textField.addActionListener(delegate);
    textField.setFormatterFactory(new DefaultFormatterFactory(BetaTableRow.FORMATTER));
    textField.setHorizontalAlignment(SwingConstants.RIGHT);
    this.valueSink = valueSink;
    this.textField = textField;
    // Added after the fields are set, since the listener receives this editor and the field.
    this.addCellEditorListener(new Flags(this, textField));
    updateFont();
  }
    
  /**
   * Sets the editor field's font to the pivot row font.
   */
  @Override
  public void updateFont() {
    textField.setFont(FontType.PIVOT_ROW_HEIGHT.getFont());
  }
  
  /**
   * Selects the text found in the editor.
   */
  protected void selectAllText() {
    if(AccordionPanel.getScale() == 0 && !(editorComponent instanceof JTextComponent)) {
      return;
    }
    
    JTextComponent comp = (JTextComponent)editorComponent;
    comp.selectAll();
    comp.repaint();
    comp.revalidate();
  }
  
  /**
   * Prepares the table cell so that the value is synced with the model. A non-empty
   * not-applied beta value from the model takes precedence over the given value.
   */
  @Override
  public Component getTableCellEditorComponent(final JTable table,
                                               final Object value,
                                               final boolean isSelected,
                                               final int row,
                                               final int column) {
    int mode = AccordionPanel.getMode();
    if (mode == 0 || table instanceof ScenarioTable) {
      // Only the contract id of the row being edited is kept; commitValue sends to this id.
      contractId = ((ScenarioTable)table).getScenarioModel().getContractId(row);
    }
    if (mode == 0 || !(table instanceof ScenarioTable)) {
      LogWriter.Warn(this, new Object[] {"Applying ManualBetaCellEditor to a non-ManualBeta JTable",
                                         table,
                                         new Exception("Stack trace")});
    }
    
    // A non-empty not-applied beta from the model wins over the value passed in, so a pending edit
    // is shown again when the cell reopens.
    Object tableEditorValue = table.getModel().getValueAt(row, BetaTableModel.getNotAppliedBetaColumn());
    Object editorValue;
    if (mode == 0) {
      editorValue = this;
    }
    else if (isEmptyValue(tableEditorValue)) {
      editorValue = value;
    }
    else {
      editorValue = tableEditorValue;
    }
    
    return super.getTableCellEditorComponent(table, editorValue, isSelected, row, column);
  }
  
  /**
   * Returns whether a given value should be interpreted as empty.
   * 
   * @param value the value to interpret
   * 
   * @return true it the value is empty; otherwise false
   */
  private boolean isEmptyValue(final Object value) {
    // Null and the empty string both count as empty; any other value, including zero, is kept.
    boolean isEmptyValue = value == null;
    if (!isEmptyValue) {
      isEmptyValue = Objects.equals("", value);
    }
    return isEmptyValue;
  }
  
  /**
   * Commits the value of the editor to the value listener if both the
   * contract id (selected row) exists and the value is not null.
   */
  private void commitValue() {
    Double value = readValue();
    // Nothing is sent while no row has been edited or the field holds no number.
    if (contractId != null && value != null) {
      valueSink.onValueChanged(contractId, value);
    }
  }
  
  static void commitValueOf(ManualBetaCellEditor editor) {
    editor.commitValue();
  }

  /**
   * Reads the value of the editor field as a Double, converting Long values.
   * 
   * @return value of the editor field, or null if it holds no number
   */
  private Double readValue() {
    Double result = null;
    Object rawEditValue = textField.getValue();
    int mode = AccordionPanel.getMode();
    // The formatter may yield a Long for whole numbers; it is widened to Double so 2 becomes 2.0.
    boolean matches = rawEditValue instanceof Long;
    if (mode != 0) {
      if (matches) {
        return ((Long) rawEditValue).doubleValue();
      }
      matches = rawEditValue instanceof Double;
    }
    if (matches) {
      result = (Double) rawEditValue;
    }
    return result;
  }
  

  /**
   * Wraps the editor's original delegate and forwards setValue, getCellEditorValue and
   * isCellEditable to it.
   */
  static class ManualBetaEditorDelegate extends DefaultCellEditor.EditorDelegate {
    final JFormattedTextField field;
    final DefaultCellEditor.EditorDelegate delegate;
    final ManualBetaCellEditor editor;

    ManualBetaEditorDelegate(ManualBetaCellEditor editor, JFormattedTextField field, DefaultCellEditor.EditorDelegate delegate) {
      // Qualified super call, needed because EditorDelegate is an inner class of DefaultCellEditor.
      editor.super();
      this.editor = editor;
      this.field = field;
      this.delegate = delegate;
    }

    @Override
    public void setValue(Object value) {
      // A new focus listener is added on every setValue call, so listeners build up across edits on
      // the same field.
      field.addFocusListener(new OnFirstFocusListener(this));
      delegate.setValue(value);
    }

    static void scheduleCommitFor(ManualBetaEditorDelegate d) {
      d.scheduleCommit();
    }

    private void scheduleCommit() {
      PanelRefreshTask task = new PanelRefreshTask(this);
      // The task receives this delegate and is scheduled with a delay of -100.
      Messages.schedule(task, -100L);
    }

    @Override
    public Object getCellEditorValue() {
      return delegate.getCellEditorValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
      return delegate.isCellEditable(anEvent);
    }
  }
}
