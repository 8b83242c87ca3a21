package com.solvirix.riskNav.view.manualbeta;

import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;

import com.solvirix.riskNav.util.Messages;

/**
 * Wraps the editor's original delegate and forwards setValue, getCellEditorValue and
 * isCellEditable to it.
 */
class ManualBetaEditorDelegate extends DefaultCellEditor.EditorDelegate {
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
