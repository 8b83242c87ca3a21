package com.solvirix.riskNav.view;

import javax.swing.CellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * Editing support for a text field: notifies the registered cell editor
 * listeners when editing is stopped or canceled.
 */
public class TextFieldEditorSupport
{
  /** all registered listeners */
  private final EventListenerList listeners = new EventListenerList();

  /** Source of the change events */
  private CellEditor editor;

  /** Currently used event for notification */
  private ChangeEvent changeEvent;

  /** is in editing mode or not */
  private boolean editing = false;

  /** Value stored when editing started */
  private Object value = "";

  /**
   * Set once from the text field type; decides whether focusGained stores the field's current
   * value.
   */
  private final boolean formatted;

  /**
   * Creates a new instance of TextFieldEditorSupport.
   * 
   * @param editor
   *          The public API for this editor
   * @param textField
   *          configured text field for cell changes
   */
  public TextFieldEditorSupport(CellEditor editor, JTextField textField)
  {
    this.editor = editor;
    formatted = (textField instanceof JFormattedTextField);

    textField.addKeyListener(new EditorEnterTabAdapter(this));
    textField.addActionListener(new EditorActionListener(this));
    textField.addFocusListener(new EditorFocusListener(this));
  }

  public void addCellEditorListener(CellEditorListener listener)
  {
    listeners.add(CellEditorListener.class, listener);
  }

  public void removeCellEditorListener(CellEditorListener listener)
  {
    listeners.remove(CellEditorListener.class, listener);
  }

  public CellEditorListener[] getCellEditorListeners()
  {
    return listeners.getListeners(CellEditorListener.class);
  }

  /**
   * Listeners get the shared event first; only afterwards are the stored value and the editing
   * flag reset.
   */
  protected void fireEditingStopped()
  {
    CellEditorListener[] ls = listeners.getListeners(CellEditorListener.class);
    for (CellEditorListener l : ls)
      l.editingStopped(createChangeEvent());
    value = null;
    editing = false;
  }

  protected void fireEditingCanceled()
  {
    CellEditorListener[] ls = listeners.getListeners(CellEditorListener.class);
    for (CellEditorListener l : ls)
      l.editingCanceled(createChangeEvent());
    value = null;
    editing = false;
  }

  /**
   * A single event is created lazily and reused, with the editor as its source.
   */
  private ChangeEvent createChangeEvent()
  {
    if (changeEvent == null)
      changeEvent = new ChangeEvent(editor);
    return changeEvent;
  }

  /**
   * These static accessors let the package's listener classes read and change the private state.
   */
  static boolean isFormatted(TextFieldEditorSupport s)
  {
    return s.formatted;
  }

  static boolean isEditing(TextFieldEditorSupport s)
  {
    return s.editing;
  }

  /**
   * Returns the value just assigned.
   */
  static boolean setEditing(TextFieldEditorSupport s, boolean b)
  {
    return s.editing = b;
  }

  static Object setValue(TextFieldEditorSupport s, Object val)
  {
    return s.value = val;
  }

  static Object getValue(TextFieldEditorSupport s)
  {
    return s.value;
  }
}
